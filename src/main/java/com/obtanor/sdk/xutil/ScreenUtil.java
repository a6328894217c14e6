/*
 * Reads the screen size in pixels from a context's display metrics, and makes an activity's
 * resources recompute their metrics from the configuration they already hold.
 */
package com.obtanor.sdk.xutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size, and refreshing an activity's metrics after its configuration changed.
 */
public class ScreenUtil {

    /**
     * Width in pixels as reported by this context's resources, so it follows that context's
     * current configuration, such as orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Recomputes the activity's display metrics (text scale ...) from its configuration. */
    public static void update(Activity activity) {
        Resources resources = activity.getResources();
        // Passes the resources' own current configuration and metrics back in, so nothing is
        // replaced and only the derived values are recalculated.
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }
}
