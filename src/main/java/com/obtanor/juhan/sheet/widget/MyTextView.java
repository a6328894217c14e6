/*
 * Shows a label beside a value and, after setDetails, can open a sheet preview when the value is
 * tapped. init inflates the layout and binds the click listener once. setDetails stores the
 * activity, action type, record id and value text that the listener reads at tap time, while
 * setValues only sets text and boldness and leaves those fields unchanged.
 */
package com.obtanor.juhan.sheet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtanor.juhan.R;
import com.obtanor.juhan.sheet.SheetActions;

public class MyTextView extends LinearLayout {
    private Activity activity;
    private View rootView;
    public TextView label;
    public TextView valueView;

    private int textColor;
    /**
     * Only 9 opens the preview; with the default 0, taps do nothing.
     */
    private int actionType;
    private long recordId;
    private String valueText;
    public MyTextView(Context context) {
        super(context);
        init(context);
    }

    public String getText() {
        return valueView.getText().toString();
    }

    private void init(Context ctx) {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.widget_textview, this);
        label = rootView.findViewById(R.id.label);
        valueView = rootView.findViewById(R.id.text);
        bindListeners();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setValues(CharSequence startText, CharSequence startValue, boolean bold) {
        label.setText(startText);
        valueView.setText(startValue);
        // A false bold leaves the current typeface as it is, so a value made bold once stays bold.
        if (bold) {
            valueView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void setDetails(Activity activity, CharSequence startText, CharSequence startValue, boolean bold, int textColor, int actionType, long recordId) {
        this.activity = activity;

        label.setText(startText);
        valueView.setText(startValue);
        if (bold) {
            valueView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        this.textColor = textColor;
        this.actionType = actionType;
        this.recordId = recordId;
        // startValue must not be null; this text is what previewSheet receives.
        this.valueText = startValue.toString();

        // A textColor of 0 keeps the layout's colour.
        if (this.textColor != 0) {
            valueView.setTextColor(this.textColor);
        }
    }

    private void bindListeners() {
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordId > 0 && actionType == 9) {
                    SheetActions.previewSheet(activity, recordId, valueText);
                }
            }
        });
    }
}
