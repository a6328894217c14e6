// Stand-in for MPAndroidChart's YAxis (not served): a chart's y axis settings.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private float axisMinimum;
    private boolean customAxisMin;

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }
}
