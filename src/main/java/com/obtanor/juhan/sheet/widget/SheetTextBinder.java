/*
 * Fills a sheet row: the start stage's lastcode field becomes a tappable preview link, and every
 * other field is plain text.
 */
package com.obtanor.juhan.sheet.widget;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.R;
import com.obtanor.sdk.xutil.DataUtil;

public class SheetTextBinder {

    public static void bindTextView(FragmentActivity activity, MyTextView editView, String stage, String fieldName, String fieldText, String value) {
        if (fieldName.equals("lastcode") && stage.equals("start")) {
            // value is "id,text". For example, "42,A7" shows "A7" bold in dark blue, linked to
            // record 42. Any other number of parts shows "".
            final String[] values = value.split(",");
            editView.setDetails(activity, fieldText, values != null && values.length == 2 ? values[1] : "", true, activity.getResources().getColor(R.color.darkBlue), 9, DataUtil.toLong(values[0]));
        } else {
            editView.setValues(fieldText, value, false);
        }
    }
}
