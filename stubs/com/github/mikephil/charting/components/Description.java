// Stand-in for MPAndroidChart's Description (not served): a chart's description settings.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
