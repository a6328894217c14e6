/*
 * Opens a date, time or date-and-time dialog for a settings row. The picked text is written to the
 * row's right-hand string and saved in the preference store under the given key. The pattern
 * decides which dialogs open and also formats the stored text.
 */
package com.obtanor.sdk.xwidget.datepicker;

import android.content.Context;

import com.obtanor.sdk.xutil.PreferenceStore;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

/**
 * Picks a value for a settings row: the picked text is shown on the row's right and stored in the
 * preferences under a key.
 */
public class DatePickerHelper {

    /**
     * Keeps one picker, so each pick starts from the value picked before.
     */
    private final DateTimePicker picker;
    private final String pattern;

    /**
     * @param defValue the starting value as "yyyy-MM-dd HH:mm:ss"; empty starts at the current time
     * @param pattern  the stored form; with no "y" only a time is picked, with no "H" only a date
     */
    public DatePickerHelper(Context context, String defValue, String pattern) {
        this.picker = new DateTimePicker(context, defValue, pattern);
        this.pattern = pattern;
    }

    /**
     * The listener writes to the row first and then to the preferences, both with the same
     * formatted text.
     */
    public void show(final SuperTextView view, final PreferenceStore prefs, final String key) {
        DateTimePicker.OnPickedListener listener = new DateTimePicker.OnPickedListener() {
            @Override
            public void onPicked(String text) {
                view.setRightString(text);
                prefs.putString(key, text);
            }
        };
        // The mode comes from the pattern's letters: "HH:mm" has no "y" and opens only the time
        // dialog, "yyyy-MM-dd" has no "H" and opens only the date dialog, and "yyyy-MM-dd HH:mm"
        // opens both.
        if (!pattern.contains("y")) {
            picker.pickTime(listener);
        } else if (!pattern.contains("H")) {
            picker.pickDate(listener);
        } else {
            picker.pickDateTime(listener);
        }
    }
}
