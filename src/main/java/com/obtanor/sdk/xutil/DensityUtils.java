/*
 * Converts dp to whole pixels at the system density, rounding to the nearest pixel: 3 dp at
 * density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.obtanor.sdk.xutil;

import android.content.res.Resources;

/**
 * Conversions between dp and pixels on the device's screen.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
