/*
 * Wraps the platform's date and time dialogs around one calendar that holds the current value.
 * Each dialog opens at that calendar's fields, writes the user's choice back into it and hands the
 * text formatted with the pattern to a listener. A listener either fills an EditText or is
 * supplied by DatePickerHelper in the same package. Date-and-time picking chains the two dialogs
 * through that shared calendar.
 */
package com.obtanor.sdk.xwidget.datepicker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Opens the platform's date and time dialogs at a starting value and writes the picked value,
 * formatted with the pattern, into a text field. Picking a time sets the seconds to 0.
 */
public class DateTimePicker {

    /**
     * Package-private, so only classes in this package, such as DatePickerHelper, can pass their
     * own listener.
     */
    interface OnPickedListener {
        void onPicked(String text);
    }

    private final Context context;
    private final String pattern;
    /**
     * Shared by every pick on this instance: a picked date survives into the following time dialog
     * and into later picks.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * @param initDateTime the starting value as "yyyy-MM-dd HH:mm:ss"; empty or unreadable starts
     *                     at the current time
     */
    public DateTimePicker(Context context, String initDateTime, String pattern) {
        this.context = context;
        this.pattern = pattern;
        // An empty value skips parsing and keeps the calendar's initial value, the current time.
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(initDateTime));
            } catch (ParseException e) {
                // keeps the current time
            }
        }
    }

    public void pickDate(EditText target) {
        pickDate(writeTo(target));
    }

    public void pickTime(EditText target) {
        pickTime(writeTo(target));
    }

    public void pickDateTime(EditText target) {
        pickDateTime(writeTo(target));
    }

    void pickDate(final OnPickedListener listener) {
        new android.app.DatePickerDialog(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // The date dialog and Calendar both count months from 0, so the month passes
                // through unchanged; the hours, minutes and seconds are left as they were.
                calendar.set(year, month, dayOfMonth);
                listener.onPicked(format());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    void pickTime(final OnPickedListener listener) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the time fields change, so a date picked earlier in the same chain is kept.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                listener.onPicked(format());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * The date first; the time dialog opens once a date is set.
     */
    void pickDateTime(final OnPickedListener listener) {
        // The date step's text is discarded; only its change to the shared calendar matters. If
        // the time dialog is cancelled, the listener is never called.
        pickDate(new OnPickedListener() {
            @Override
            public void onPicked(String text) {
                pickTime(listener);
            }
        });
    }

    private String format() {
        // Formats with the pattern on every call, so the text follows whichever fields the dialogs
        // last set.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    private static OnPickedListener writeTo(final EditText target) {
        return new OnPickedListener() {
            @Override
            public void onPicked(String text) {
                target.setText(text);
            }
        };
    }
}
