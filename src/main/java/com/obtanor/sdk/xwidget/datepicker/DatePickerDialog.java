/*
 * A dialog with year, month and day number columns, limited to the dates between two bounds that
 * are parsed with the caller's format. Every column change runs readPickers, which turns the
 * columns into the selected calendar and clamps it to the bounds, and then updatePickers, which
 * narrows the month and day ranges to fit the new year and month and writes the values back. Show
 * the dialog with show(long), since that is where the month and day ranges are first set. OK
 * reports the selection as milliseconds and as text in the same format.
 */
package com.obtanor.sdk.xwidget.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.obtanor.sdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A year / month / day picker limited to a range. The format gives both the form of the range
 * bounds and of the picked text; without "d" in it the day column is hidden and the day is the
 * first of the month.
 */
public class DatePickerDialog extends AlertDialog {

    /**
     * Receives the picked date both as epoch milliseconds and as text produced by the dialog's
     * format.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(long milliseconds, String dateText);
    }

    /**
     * Parses the two bounds and formats the result text, so both use the same pattern.
     */
    private final SimpleDateFormat format;
    /**
     * Bounds as parsed; a format without a day parses to the first of the month.
     */
    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    /**
     * The current selection. Its time of day is always cleared by readPickers or clampSelected
     * before it is compared with the bounds.
     */
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean dayVisible;
    private boolean scrollLoop = true;

    /**
     * @param minDate the first date that can be picked, in the given format
     * @param maxDate the last date that can be picked, in the given format
     */
    public DatePickerDialog(Context context, String format, String minDate, String maxDate,
                            final OnDateSelectedListener listener) throws ParseException {
        super(context);
        this.format = new SimpleDateFormat(format, Locale.getDefault());
        // ParseException is thrown to the caller when a bound does not match the format.
        this.minDate.setTime(this.format.parse(minDate));
        this.maxDate.setTime(this.format.parse(maxDate));
        // Any "d" in the pattern, such as in "dd", turns the day column on.
        this.dayVisible = format.contains("d");

        View view = LayoutInflater.from(context).inflate(R.layout.widget_date_picker, null);
        yearPicker = view.findViewById(R.id.date_picker_year);
        monthPicker = view.findViewById(R.id.date_picker_month);
        dayPicker = view.findViewById(R.id.date_picker_day);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            // Blocking descendant focus keeps the columns' text fields from taking focus and
            // opening a keyboard, so values change only by scrolling.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    // Reading before updating matters: updatePickers limits the ranges by the new
                    // selection, not by the old one.
                    readPickers();
                    updatePickers();
                }
            });
        }
        // The year range is fixed for the dialog's lifetime; month and day ranges change in
        // updatePickers.
        yearPicker.setMinValue(this.minDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(this.maxDate.get(Calendar.YEAR));
        dayPicker.setVisibility(dayVisible ? View.VISIBLE : View.GONE);
        setView(view);

        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the columns again so the reported date matches what is shown, clamped to
                // the bounds.
                readPickers();
                listener.onDateSelected(selected.getTimeInMillis(),
                        DatePickerDialog.this.format.format(selected.getTime()));
            }
        });
        // A null listener makes Cancel just dismiss, without notifying anyone.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * Changes how later reads and clamps treat the day; the columns refresh on the next change or
     * on show(long).
     */
    public void setDayVisible(boolean visible) {
        dayVisible = visible;
        dayPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the columns wrap around from their last value to their first.
     */
    public void setScrollLoop(boolean loop) {
        scrollLoop = loop;
        applyScrollLoop();
    }

    /**
     * Re-applied after each range change, which resets the wrapping on older platforms.
     */
    private void applyScrollLoop() {
        yearPicker.setWrapSelectorWheel(scrollLoop);
        monthPicker.setWrapSelectorWheel(scrollLoop);
        dayPicker.setWrapSelectorWheel(scrollLoop);
    }

    /**
     * Shows the dialog at the given time, moved into the range when outside it.
     */
    public void show(long milliseconds) {
        selected.setTimeInMillis(milliseconds);
        // Clamping before updatePickers keeps every column value within the ranges that
        // updatePickers is about to set.
        clampSelected();
        updatePickers();
        show();
    }

    private void readPickers() {
        int year = yearPicker.getValue();
        // The month column shows 1 to 12, while Calendar counts months from 0.
        int month = monthPicker.getValue() - 1;
        // A calendar at the first of the chosen month, used only to find that month's length.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        // The day is capped at the month's last day. For example, 31 with February 2023 selected
        // becomes 28, so a month change never rolls into the next month.
        int day = dayVisible ? Math.min(dayPicker.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH)) : 1;
        selected.clear();
        selected.set(year, month, day);
        clampSelected();
    }

    private void clampSelected() {
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH);
        // With the day hidden, every selection falls on the first of the month, matching how the
        // bounds parse.
        int day = dayVisible ? selected.get(Calendar.DAY_OF_MONTH) : 1;
        // Clearing drops the time of day, so comparing with the bounds, which parse to midnight,
        // works by date alone.
        selected.clear();
        selected.set(year, month, day);
        if (selected.before(minDate)) {
            // Out-of-range dates snap to the nearest bound. For example, with a minimum of
            // 2020-03-15, a selection of 2020-01-10 becomes 2020-03-15.
            selected.setTimeInMillis(minDate.getTimeInMillis());
        } else if (selected.after(maxDate)) {
            selected.setTimeInMillis(maxDate.getTimeInMillis());
        }
    }

    /**
     * Limits the month and day columns to the range and sets all three to the selected date.
     */
    private void updatePickers() {
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH);
        boolean minYear = year == minDate.get(Calendar.YEAR);
        boolean maxYear = year == maxDate.get(Calendar.YEAR);
        // Only in a bound's year are the months cut. For example, with bounds 2020-03-15 and
        // 2024-10-20, 2020 offers months 3 to 12, 2024 offers 1 to 10, and the years between offer
        // 1 to 12.
        monthPicker.setMinValue(minYear ? minDate.get(Calendar.MONTH) + 1 : 1);
        monthPicker.setMaxValue(maxYear ? maxDate.get(Calendar.MONTH) + 1 : 12);
        // The day range is cut only in a bound's own month: in March 2020 of the example above,
        // days run from 15 to 31.
        boolean minMonth = minYear && month == minDate.get(Calendar.MONTH);
        boolean maxMonth = maxYear && month == maxDate.get(Calendar.MONTH);
        dayPicker.setMinValue(minMonth ? minDate.get(Calendar.DAY_OF_MONTH) : 1);
        dayPicker.setMaxValue(maxMonth ? maxDate.get(Calendar.DAY_OF_MONTH)
                : selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Values are set after the ranges, so each value already lies inside its new range.
        yearPicker.setValue(year);
        monthPicker.setValue(month + 1);
        dayPicker.setValue(selected.get(Calendar.DAY_OF_MONTH));
        applyScrollLoop();
    }
}
