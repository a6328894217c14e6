// Stand-in for the XG push statistics store (not served): strings kept in the app's shared preferences.
package com.tencent.android.tpush.stat.a;

import android.content.Context;
import android.content.SharedPreferences;

public class e {
    private static final String PREFS = "tpush.stat";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored value of key, or defValue when there is none. */
    public static String a(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void b(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
