/*
 * Holds colour palettes as packed int arrays built with Color.rgb; each palette is a fixed set of
 * fully opaque colours.
 */
package com.obtanor.juhan.config;

import android.graphics.Color;

/**
 * Colour palettes for the statistics charts, appended in order by the chart fragments.
 */
public class ChartColors {

    /**
     * Color.rgb packs each red, green and blue triple into one int with alpha set to 255.
     */
    public static final int[] firstPalette = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
    public static final int[] secondPalette = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120),
            Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)
    };
    public static final int[] thirdPalette = {
            Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
            Color.rgb(106, 150, 31), Color.rgb(179, 100, 53)
    };
    public static final int[] fourthPalette = {
            Color.rgb(207, 248, 246), Color.rgb(148, 212, 212), Color.rgb(136, 180, 187),
            Color.rgb(118, 174, 175), Color.rgb(42, 109, 130)
    };
    public static final int[] fifthPalette = {
            Color.rgb(64, 89, 128), Color.rgb(149, 165, 124), Color.rgb(217, 184, 162),
            Color.rgb(191, 134, 134), Color.rgb(179, 48, 80)
    };
    /**
     * This palette has four colours where the others have five, so code that reads index 4 from
     * every palette would go out of bounds here.
     */
    public static final int[] sixthPalette = {
            Color.rgb(46, 204, 113), Color.rgb(241, 196, 15), Color.rgb(231, 76, 60),
            Color.rgb(52, 152, 219)
    };

    /**
     * Each call packs the same triple again. For example, 51, 181 and 229 become 0xFF33B5E5.
     */
    public static int extraColor() {
        return Color.rgb(51, 181, 229);
    }
}
