// Stand-in for MPAndroidChart's PercentFormatter (not served): writes a value as a percentage.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.Utils;

public class PercentFormatter extends ValueFormatter {

    /** For example 75f gives "75.0 %". */
    @Override
    public String getFormattedValue(float value) {
        return Utils.formatNumber(value, 1, true) + " %";
    }
}
