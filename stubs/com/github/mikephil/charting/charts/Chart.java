// Stand-in for MPAndroidChart's Chart (not served): a plain view that keeps what it is given; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private T data;
    private Highlight[] highlighted;
    private MarkerView marker;
    private String noDataText;
    private int maxVisibleValueCount;
    private float dragDecelerationFrictionCoef;
    private boolean highlightPerTapEnabled;
    private float extraLeftOffset, extraTopOffset, extraRightOffset, extraBottomOffset;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    /**
     * This only stores the data and asks for a redraw; the library also recomputes axis ranges and
     * offsets from the new data.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data and any selection. */
    public void clear() {
        this.data = null;
        this.highlighted = null;
        invalidate();
    }

    /** Marks the given values as selected; null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
        invalidate();
    }

    /** Nothing is drawn, so the animation comes down to a redraw. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The marker is only stored here; the library draws it over highlighted values.
     */
    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.extraLeftOffset = left;
        this.extraTopOffset = top;
        this.extraRightOffset = right;
        this.extraBottomOffset = bottom;
    }
}
