/*
 * Shows a short toast, optionally placed by a gravity value passed as a varargs argument.
 */
package com.obtanor.sdk.xutil;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, at the given gravity (the first one given) or at the default place.
 */
public class ToastUtil {

    public static void show(Context context, String message, int... gravity) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // When no gravity is passed the toast keeps its default position; when several are passed,
        // only the first is used, with zero x and y offsets.
        if (gravity != null && gravity.length > 0) {
            toast.setGravity(gravity[0], 0, 0);
        }
        toast.show();
    }
}
