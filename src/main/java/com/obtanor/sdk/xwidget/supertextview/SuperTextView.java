/*
 * A horizontal settings row that inflates its child views into itself, fills them from the stv_
 * XML attributes, and offers setters for the right text, right icon and switch. Icons collapse
 * when they have no drawable. Clicks on the row and changes to the switch go to their own listener
 * interfaces. setEnabled passes the enabled state on to each direct child as well as the row.
 */
package com.obtanor.sdk.xwidget.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obtanor.sdk.R;

/**
 * A settings row: an optional left icon and a left text, then a right text, an optional right icon
 * and an optional switch. A tap on a row that is enabled calls the click listener.
 */
public class SuperTextView extends LinearLayout {

    public interface OnSuperTextViewClickListener {
        void onSuperTextViewClick(SuperTextView superTextView);
    }

    /**
     * Receives the switch's own change events, separate from the row click.
     */
    public interface OnSwitchCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private final ImageView leftIconView;
    private final TextView leftTextView;
    private final TextView rightTextView;
    private final ImageView rightIconView;
    private final SwitchCompat switchView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default 16dp/12dp padding applies only when neither left nor right padding was
        // given; a row with only top padding still gets the default.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int h = dp(16);
            int v = dp(12);
            setPadding(h, v, h, v);
        }
        // Keeps rows at least 52dp tall even when the texts are short.
        setMinimumHeight(dp(52));
        // The layout is attached to this row, so the views found below live inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_super_text_view, this, true);
        leftIconView = findViewById(R.id.stv_left_icon);
        leftTextView = findViewById(R.id.stv_left_text);
        rightTextView = findViewById(R.id.stv_right_text);
        rightIconView = findViewById(R.id.stv_right_icon);
        switchView = findViewById(R.id.stv_switch);
        // Every row's switch has the same id, so the screens, not the saved state, restore it.
        switchView.setSaveEnabled(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        leftTextView.setText(a.getString(R.styleable.SuperTextView_stv_leftText));
        rightTextView.setText(a.getString(R.styleable.SuperTextView_stv_rightText));
        // A missing icon attribute gives null, which hides that icon.
        setIcon(leftIconView, a.getDrawable(R.styleable.SuperTextView_stv_leftIcon));
        setIcon(rightIconView, a.getDrawable(R.styleable.SuperTextView_stv_rightIcon));
        // The switch is only ever made visible here; a row that does not set stv_showSwitch keeps
        // the visibility the layout gives it.
        if (a.getBoolean(R.styleable.SuperTextView_stv_showSwitch, false)) {
            switchView.setVisibility(VISIBLE);
        }
        switchView.setChecked(a.getBoolean(R.styleable.SuperTextView_stv_switchChecked, false));
        a.recycle();
    }

    public void setRightString(String text) {
        rightTextView.setText(text);
    }

    public void setRightIcon(Drawable drawable) {
        setIcon(rightIconView, drawable);
    }

    public void setSwitchIsChecked(boolean checked) {
        // CompoundButton notifies the checked-change listener when the state changes, so this also
        // reaches a listener set with setSwitchCheckedChangeListener.
        switchView.setChecked(checked);
    }

    public void setSwitchCheckedChangeListener(final OnSwitchCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    public void setOnSuperTextViewClickListener(final OnSuperTextViewClickListener listener) {
        // Uses the row's own click listener, so setting this replaces any OnClickListener set on
        // the row before.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is checked against the row's enabled state at the moment of the click,
                // not when the listener was set.
                if (isEnabled()) {
                    listener.onSuperTextViewClick(SuperTextView.this);
                }
            }
        });
    }

    /**
     * Disables the row's texts and switch along with the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reaches direct children only; views nested deeper are not changed here.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private static void setIcon(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
        view.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    private int dp(int value) {
        // The cast truncates, so a fraction of a pixel is dropped; for example 16dp at density 1.5
        // is 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
