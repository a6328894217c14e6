// Stand-in for MPAndroidChart's ComponentBase (not served): keeps the settings chart parts share.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean enabled = true;
    private Typeface typeface;
    /**
     * This starts at 0 here but at 5 in the library.
     */
    private float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
