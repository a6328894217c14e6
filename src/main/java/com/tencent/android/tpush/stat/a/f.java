package com.tencent.android.tpush.stat.a;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bigdata.dataacquisition.CustomDeviceInfos;

import java.util.Random;

import org.json.JSONObject;

public class f {
    public static boolean a(final Context context, final String s) {
        boolean b = false;
        try {
            if (context.getPackageManager().checkPermission(s, context.getPackageName()) == 0) {
                b = true;
            }
        }
        catch (Throwable t) {}
        return b;
    }

    public static String b(final String s) {
        if (s == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 8) {
            return s;
        }
        try {
            return new String(Base64.encode(b_2.a(s.getBytes("UTF-8")), 0), "UTF-8");
        }
        catch (Throwable t) {
            return s;
        }
    }

    public static String a(final Context context) {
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
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    public static String a(final String s) {
        if (s == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 8) {
            return s;
        }
        try {
            return new String(b_2.b(Base64.decode(s.getBytes("UTF-8"), 0)), "UTF-8");
        }
        catch (Throwable t) {
            return s;
        }
    }

    public static void a(final JSONObject jsonObject, final String s, final String s2) {
        try {
            if (s2 != null && s2.length() > 0) {
                jsonObject.put(s, s2);
            }
        }
        catch (Throwable thrown) {}
    }
}
