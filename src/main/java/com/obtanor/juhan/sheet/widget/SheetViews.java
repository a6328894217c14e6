package com.obtanor.juhan.sheet.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.R;
import com.obtanor.juhan.sheet.FormItem;

import java.util.List;

public class SheetViews {

    /**
     * Full-width line one pixel high. Padding values are raw pixels.
     */
    public static View createDivider(FragmentActivity activity, Context context) {
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorBackgroundDark));
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    /**
     * Every view's tag must be a FormItem with non-null remark, content and subtitle, or the
     * cast or equals throws. The first match is returned; null if none.
     */
    public static View findViewByKeys(List<View> views, String tip, String label, String hint) {
        for (View child : views) {
            FormItem info2 = (FormItem) child.getTag();
            if (info2.getBoxId().equals(tip) && info2.getParentName().equals(label) && info2.getName().equals(hint)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The pair shares content and remark, and its subtitle equals this widget's extra but not its
     * own subtitle. So a widget whose extra equals its subtitle never pairs. An empty extra gives
     * null.
     */
    public static View findPairedView(List<View> views, FormItem widgetInfo) {
        String widgetLabel = widgetInfo.getParentName();
        String widgetText = widgetInfo.getName();
        String pairText = widgetInfo.getNextField();
        if (!TextUtils.isEmpty(pairText)) {
            for (View child : views) {
                FormItem info2 = (FormItem) child.getTag();
                if (info2.getParentName().equals(widgetLabel) && !info2.getName().equals(widgetText) && info2.getName().equals(pairText) && info2.getBoxId().equals(widgetInfo.getBoxId())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Matches by content and remark, with widgetText as the subtitle. The first match wins; null
     * if none.
     */
    public static View findMatchingView(List<View> views, FormItem widgetInfo, String widgetText) {
        String label = widgetInfo.getParentName();
        for (View child : views) {
            FormItem info2 = (FormItem) child.getTag();
            if (info2.getParentName().equals(label) && info2.getName().equals(widgetText) && info2.getBoxId().equals(widgetInfo.getBoxId())) {
                return child;
            }
        }
        return null;
    }
}
