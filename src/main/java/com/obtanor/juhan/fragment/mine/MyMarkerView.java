/*
 * A chart marker that sits centred above the highlighted point. It shows a quantity and, when
 * legend mode is on, a category name. The chart calls refreshContent for each highlight, which
 * fills both text views before the superclass measures the marker.
 */
package com.obtanor.juhan.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.ViewType;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private final TextView contentView;
    private final TextView valueView;
    private boolean showLegend;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
        valueView = (TextView) findViewById(R.id.tvValue1);
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height, so its bottom centre
        // touches the point; a 200 by 80 view gets (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (isShowLegend()) {
            // The entry's data must be non-null and print as a number; Float data 3.0 prints "3.0"
            // and gives id 3, and anything else throws here.
            long typeId = Float.valueOf(e.getData().toString()).longValue();
            ViewType type = AppSession.getSheetTypesById() != null ? AppSession.getSheetTypesById().get(typeId) : null;
            // The name is empty when the type map is not loaded yet or has no entry for the id.
            String categoryText = String.format("%s%s", "类别: ", type != null ? type.getName() : "");
            contentView.setText(categoryText);
        }

        float val = e.getY();
        // Candle entries show their high value rather than their y value.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            val = ce.getHigh();
        }

        // Rounded to whole units with thousands separators.
        String quantityText = String.format("%s%s", "数量: ", Utils.formatNumber(val, 0, true));
        valueView.setText(quantityText);
        super.refreshContent(e, highlight);
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
        // The category row is shown only together with the legend.
        contentView.setVisibility(showLegend ? View.VISIBLE : View.GONE);
    }
}
