// Stand-in for Tencent's CustomDeviceInfos (not served): a stable id of this device.
package com.tencent.bigdata.dataacquisition;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class CustomDeviceInfos {

    /**
     * The device's ANDROID_ID; where it has none, a name-based UUID of the build's fingerprint,
     * board and model, which stays the same on this device.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            String build = Build.FINGERPRINT + "/" + Build.BOARD + "/" + Build.MODEL;
            id = UUID.nameUUIDFromBytes(build.getBytes(Charset.forName("UTF-8"))).toString();
        }
        return id;
    }
}
