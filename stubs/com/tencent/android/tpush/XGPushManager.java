// Stand-in for Tencent XG push (not served): registration answers with a token derived from the device; no push server.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.bigdata.dataacquisition.CustomDeviceInfos;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {
    static final String EXTRA_TITLE = "xg.push.title";
    static final String EXTRA_CONTENT = "xg.push.content";
    static final String EXTRA_CUSTOM_CONTENT = "xg.push.custom_content";

    private static XGPushNotifactionCallback notifactionCallback;

    /**
     * Answers on the calling thread: onSuccess gets the device token, the SHA-1 of the device id
     * in 40 lower-case hex digits, with flag 0.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        // Unlike the XG SDK, which registers with Tencent's push service over the network and gets
        // the token from it, this stub contacts no server, so the same device id always yields the
        // same token.
        String deviceId = CustomDeviceInfos.getDeviceId(context);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            callback.onSuccess(token.toString(), 0);
        } catch (NoSuchAlgorithmException e) {
            callback.onFail(null, -1, e.getMessage());
        }
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /**
     * The notification whose tap started this activity, or null when it was not opened from one.
     * It is reported once.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_TITLE)) {
            return null;
        }
        XGPushClickedResult result = new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        intent.removeExtra(EXTRA_TITLE);
        intent.removeExtra(EXTRA_CONTENT);
        intent.removeExtra(EXTRA_CUSTOM_CONTENT);
        return result;
    }

    /** The stand-in keeps no page statistics, so a stopped page needs no record. */
    public static void onActivityStoped(Activity activity) {
    }
}
