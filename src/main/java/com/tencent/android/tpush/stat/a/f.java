/*
 * Static helpers: a permission check, normalising a Context to its application context, converting
 * strings through b_2 with Base64 in both directions, obtaining an identifier kept under the key
 * xg.mta.ui, and adding non-empty values to JSON. Every helper catches its own failures and
 * returns a fallback value instead of throwing.
 */
package com.tencent.android.tpush.stat.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bigdata.dataacquisition.CustomDeviceInfos;

import java.util.Random;

import org.json.JSONObject;

public class f {
    public static boolean a(final Context context, final String permission) {
        boolean granted = false;
        try {
            // Any exception leaves granted false.
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        catch (Throwable t) {}
        return granted;
    }

    public static String b(final String text) {
        if (text == null) {
            return null;
        }
        // android.util.Base64 exists only from API 8 (FROYO), so older systems get the text back
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return text;
        }
        try {
            return new String(Base64.encode(b_2.a(text.getBytes("UTF-8")), Base64.DEFAULT), "UTF-8");
        }
        catch (Throwable t) {
            return text;
        }
    }

    public static String a(final Context context) {
        // Tries three sources in order: the value e.a returns for xg.mta.ui, then the device id,
        // then a random number from 0 to 2147483646. The chosen value is passed to e.b on every
        // call, even when it came from e.a.
        String value = e.a(context, "xg.mta.ui", "");
        if (TextUtils.isEmpty(value)) {
            value = CustomDeviceInfos.getDeviceId(context);
        }
        if (TextUtils.isEmpty(value)) {
            value = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));
        }
        e.b(context, "xg.mta.ui", value);
        return value;
    }

    public static Context b(final Context context) {
        // Returns the given context, possibly null, when no application context is available.
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    public static String a(final String text) {
        if (text == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return text;
        }
        try {
            // Reverses b(String): Base64 decode first, then b_2.b. A failure again returns the
            // input.
            return new String(b_2.b(Base64.decode(text.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");
        }
        catch (Throwable t) {
            return text;
        }
    }

    public static void a(final JSONObject jsonObject, final String key, final String value) {
        try {
            // Null or empty values leave the key absent, and any exception from put is ignored.
            if (value != null && value.length() > 0) {
                jsonObject.put(key, value);
            }
        }
        catch (Throwable thrown) {}
    }
}
