/*
 * Sets the status bar colour on Lollipop and later, either from a colour resource darkened toward
 * black or as a transparent bar with the content laid out underneath it. Both paths first clear
 * the translucent-status flag and then let the window draw the system bar background. Below
 * Lollipop every method returns without doing anything.
 */
package com.obtanor.sdk.xutil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours of the status bar.
 */
public class StatusBarUtil {

    /** Colours the status bar with a colour resource. */
    public static void setColor(Activity activity, int colorRes) {
        // An alpha of 0 leaves the colour unchanged, because the darkening factor is then 1.
        setColor(activity, colorRes, 0);
    }

    /** Colours the status bar with a colour resource darkened by alpha (0 none .. 255 black). */
    public static void setColor(Activity activity, int colorRes, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        // Each channel is scaled by a. For example, alpha 51 gives a = 0.8, so a red of 200
        // becomes 200 * 0.8 + 0.5 = 160.5, which truncates to 160.
        float a = 1 - alpha / 255f;
        // The added 0.5 makes the int cast round to the nearest value instead of truncating.
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        Window window = activity.getWindow();
        // The window draws the bar colour only when translucency is off and system bar backgrounds
        // are enabled, so both flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(red, green, blue));
    }

    /** A transparent status bar over the activity's content. */
    public static void setStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Laying the content out fullscreen and stable extends it under the status bar, and that
        // content is what shows through the transparent colour.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
