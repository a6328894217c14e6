/*
 * UI helpers for enabling views and styling them, attaching date pickers, colouring text and
 * showing banner alerts. setViewTreeEnabled walks a view hierarchy breadth-first with a queue and
 * passes each leaf to setViewEnabled. When ignoreTxt is set, setViewEnabled keeps plain text views
 * enabled while edit texts and compound buttons follow the flag. showDatePicker and bindDatePicker
 * normalise the start value with DateUtil.reformat. They then choose DateTimePicker's date, time
 * or date-time mode from five exact pattern strings.
 */
package com.obtanor.sdk.xutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.obtanor.sdk.R;
import com.obtanor.sdk.xwidget.datepicker.DateTimePicker;

import java.util.LinkedList;

public class ViewUtil {

    public static void showAlert(Activity context, String title, String content) {
        com.obtanor.sdk.xwidget.alerter.AlertBanner alerter = com.obtanor.sdk.xwidget.alerter.AlertBanner.create(context);
        alerter.setTitle(title);
        alerter.setContent(content);
        alerter.setBackgroundColorRes(R.color.colorAccentDark);
        alerter.setDismissible(true);
        alerter.prepare();
        alerter.show();
    }

    private static void setViewEnabled(View view, boolean enabled, boolean ignoreTxt) {
        if (ignoreTxt) {
            // AppCompatEditText and CompoundButton are TextView subclasses, so they are tested
            // first. Any other TextView stays enabled, including buttons that are not
            // CompoundButtons and EditTexts that are not AppCompatEditText.
            if (view instanceof AppCompatEditText || view instanceof CompoundButton) {
                view.setEnabled(enabled);
            } else if (view instanceof AppCompatTextView || view instanceof TextView) {
                view.setEnabled(true);
            } else {
                view.setEnabled(enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    public static void showDatePicker(Context context, final EditText editText, final String pattern, final String currentDatetime) {
        // The start value either becomes the full "yyyy-MM-dd HH:mm:ss" form or passes through
        // unchanged if it cannot be parsed. A pattern outside the five listed opens no picker.
        String dateTime = DateUtil.reformat(currentDatetime, "yyyy-MM-dd HH:mm:ss");
        if ("yyyy-MM-dd".equals(pattern)) {
            new DateTimePicker(context, dateTime, pattern).pickDate(editText);
        } else if ("HH:mm".equals(pattern) || "HH:mm:ss".equals(pattern)) {
            new DateTimePicker(context, dateTime, pattern).pickTime(editText);
        } else if ("yyyy-MM-dd HH:mm".equals(pattern) || "yyyy-MM-dd HH:mm:ss".equals(pattern)) {
            new DateTimePicker(context, dateTime, pattern).pickDateTime(editText);
        }
    }

    public static SpannableString colorText(CharSequence text, int color) {
        SpannableString ss = new SpannableString(text);
        // The span covers the whole text.
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        return ss;
    }


    public static void setButtonEnabled(Button view, boolean enabled) {
        view.setEnabled(enabled);
        if (enabled) {
            view.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            view.setBackgroundColor(Color.LTGRAY);
        }
    }

    public static void disableEditText(View v, boolean clearKey) {
        if (v instanceof EditText) {
            if (clearKey) {
                // clearKey only decides whether setEnabled(false) is called. The grey text, the
                // hidden cursor, the loss of focus and the removed key listener always apply, so
                // typing stops either way. A view that is not an EditText is left alone.
                v.setEnabled(false);
            }
            EditText edit = (EditText) v;
            edit.setTextColor(Color.LTGRAY);
            edit.setCursorVisible(false);
            edit.setFocusable(false);
            edit.setFocusableInTouchMode(false);
            edit.setKeyListener(null);
        }
    }

    public static void setEditTextState(EditText edit, boolean enabled, boolean withoutListener, int color) {
        edit.setEnabled(enabled);
        edit.setTextColor(color);
        edit.setCursorVisible(!enabled);
        edit.setFocusable(!enabled);
        edit.setFocusableInTouchMode(!enabled);
        if (withoutListener) {
            edit.setKeyListener(null);
        }
    }

    public static void setTextViewEnabled(TextView textView, boolean enabled) {
        textView.setEnabled(enabled);
        // Enabled views get the accent colour and disabled views get light grey.
        textView.setBackgroundColor(enabled ? textView.getContext().getResources().getColor(R.color.colorAccent) :
                Color.parseColor("#CCCCCC"));
    }

    public static void setViewTreeEnabled(View view, boolean enabled, boolean ignoreTxt) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            // Groups are queued and visited breadth-first. Each group is enabled directly with the
            // flag, without the ignoreTxt rule, which applies only to leaves.
            LinkedList<ViewGroup> list = new LinkedList<>();
            list.add((ViewGroup) view);
            ViewGroup item;
            View child;
            while (!list.isEmpty()) {
                item = list.removeFirst();
                item.setEnabled(enabled);
                for (int i = 0; i < item.getChildCount(); i++) {
                    child = item.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        list.addLast((ViewGroup) child);
                    } else {
                        setViewEnabled(child, enabled, ignoreTxt);
                    }
                }
            }
        } else {
            setViewEnabled(view, enabled, ignoreTxt);
        }

    }

    public static void bindDatePicker(final Context context, final EditText editText, final String pattern, final String now) {
        // This replaces any existing click listener. Each click reformats the same captured now
        // value, so the picker opens at that fixed time, not at the field's current text.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateTime = DateUtil.reformat(now, "yyyy-MM-dd HH:mm:ss");
                if ("yyyy-MM-dd".equals(pattern)) {
                    new DateTimePicker(context, dateTime, pattern).pickDate(editText);
                } else if ("HH:mm".equals(pattern) || "HH:mm:ss".equals(pattern)) {
                    new DateTimePicker(context, dateTime, pattern).pickTime(editText);
                } else if ("yyyy-MM-dd HH:mm".equals(pattern) || "yyyy-MM-dd HH:mm:ss".equals(pattern)) {
                    new DateTimePicker(context, dateTime, pattern).pickDateTime(editText);
                }
            }
        });
    }

    public static String getSpinnerText(Spinner spinner) {
        Object obj = spinner.getSelectedItem();
        // A null selection gives an empty string. Any other selection gives its trimmed toString.
        return obj == null ? "" : obj.toString().trim();
    }
}
