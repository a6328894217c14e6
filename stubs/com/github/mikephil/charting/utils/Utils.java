// Stand-in for MPAndroidChart's Utils (not served): the number formatting the app uses.
package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * Rounds half up to digitCount decimals, with '.' as the decimal mark and, if asked, ',' between
     * thousands: formatNumber(12345.678f, 1, true) gives "12,345.7".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder("0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(separateThousands);
        format.setGroupingSize(3);
        return format.format(number);
    }
}
