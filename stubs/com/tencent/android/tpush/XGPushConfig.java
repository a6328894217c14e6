// Stand-in for Tencent XG push (not served): keeps the push settings it is given.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static boolean otherPushEnabled;
    private static String miPushAppId;
    private static String miPushAppKey;
    private static String mzPushAppId;
    private static String mzPushAppKey;
    private static String oppoPushAppId;
    private static String oppoPushAppKey;

    public static void enableOtherPush(Context context, boolean enabled) {
        otherPushEnabled = enabled;
    }

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void setMzPushAppId(Context context, String appId) {
        mzPushAppId = appId;
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        mzPushAppKey = appKey;
    }

    public static void setOppoPushAppId(Context context, String appId) {
        oppoPushAppId = appId;
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        oppoPushAppKey = appKey;
    }
}
