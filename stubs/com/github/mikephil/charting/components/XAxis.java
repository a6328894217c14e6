// Stand-in for MPAndroidChart's XAxis (not served): a chart's x axis settings.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
