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
     * Every view's tag must be a FormItem with non-null boxId, parentName and name, or the
     * cast or equals throws. The first match is returned; null if none.
     */
    public static View findViewByKeys(List<View> views, String boxId, String parentName, String name) {
        for (View child : views) {
            FormItem item = (FormItem) child.getTag();
            if (item.getBoxId().equals(boxId) && item.getParentName().equals(parentName) && item.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The pair shares parentName and boxId, and its name equals this widget's nextField but not its
     * own name. So a widget whose nextField equals its name never pairs. An empty nextField gives
     * null.
     */
    public static View findPairedView(List<View> views, FormItem widgetInfo) {
        String parentName = widgetInfo.getParentName();
        String name = widgetInfo.getName();
        String nextField = widgetInfo.getNextField();
        if (!TextUtils.isEmpty(nextField)) {
            for (View child : views) {
                FormItem item = (FormItem) child.getTag();
                if (item.getParentName().equals(parentName) && !item.getName().equals(name) && item.getName().equals(nextField) && item.getBoxId().equals(widgetInfo.getBoxId())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Matches by parentName and boxId, with the given name. The first match wins; null
     * if none.
     */
    public static View findMatchingView(List<View> views, FormItem widgetInfo, String name) {
        String parentName = widgetInfo.getParentName();
        for (View child : views) {
            FormItem item = (FormItem) child.getTag();
            if (item.getParentName().equals(parentName) && item.getName().equals(name) && item.getBoxId().equals(widgetInfo.getBoxId())) {
                return child;
            }
        }
        return null;
    }
}
