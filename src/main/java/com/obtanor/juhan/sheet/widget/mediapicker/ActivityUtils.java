/*
 * Reports whether a Context is still alive: only an Activity that is finishing, or that is
 * destroyed on API 17 and up, counts as dead. Null and non-Activity contexts count as alive.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ActivityUtils {

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return true;
        }

        if (!(context instanceof Activity)) {
            return true;
        }

        return isActivityAlive((Activity) context);
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return true;
        }

        boolean isDestroy = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroy = activity.isDestroyed();
        }
        if (isDestroy || activity.isFinishing()) {
            return false;
        }
        return true;
    }

}
