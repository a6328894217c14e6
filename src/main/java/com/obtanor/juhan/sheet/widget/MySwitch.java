/*
 * Inflates a label and a switch into this row and exposes both views. bind sets the label text and
 * the checked state in one call, relying on the views that init has already found.
 */
package com.obtanor.juhan.sheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtanor.juhan.R;

public class MySwitch extends LinearLayout {
    private View rootView;
    public TextView label;
    public Switch switchView;

    public MySwitch(Context context) {
        super(context);
        init(context);
    }

    private void init(Context ctx) {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.widget_switch, this);
        label = rootView.findViewById(R.id.label);
        switchView = rootView.findViewById(R.id.text);
    }

    public MySwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * setChecked calls any change listener already set on switchView when the state actually
     * changes.
     */
    public void bind(CharSequence startText, boolean checked) {
        label.setText(startText);
        switchView.setChecked(checked);
    }
}
