package com.obtanor.sdk.xutil;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.obtanor.sdk.R;

/**
 * Drives a code-request button through a countdown. Each tick disables the button and the optional
 * EditText, greys the button and shows the seconds left. onFinish, or any tick after
 * setFinished(true), restores the accent background and idle text and marks the timer finished.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private boolean isFinished = false;
    private TextView textView;
    private String idleText = "获取";
    private EditText editText;
    private int disableColor = Color.LTGRAY;
    private int enabledBackground = R.drawable.bg_button_accent;

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, EditText editText) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.editText = editText;
    }

    private void setButtonEnabled(boolean enabled) {
        if (editText != null) {
            editText.setEnabled(enabled);
        }
        textView.setClickable(enabled);
        textView.setEnabled(enabled);
        if (enabled) {
            textView.setBackgroundResource(enabledBackground);
            textView.setText(idleText);
        } else {
            textView.setBackgroundColor(disableColor);
        }
    }

    private void resetButton() {
        setButtonEnabled(true);
        // isFinished stays true until setFinished(false) is called. A restarted timer therefore
        // resets the button on every tick until then.
        this.isFinished = true;
    }

    @Override
    public void onFinish() {
        resetButton();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Setting isFinished to true ends the countdown display at the next tick, though the timer
        // itself keeps ticking.
        if (this.isFinished) {
            resetButton();
        } else {
            setButtonEnabled(false);
            // Integer division drops the remainder, so 59999 ms shows "59 s".
            final String tickText = String.format("%d s", millisUntilFinished / 1000);
            textView.setText(tickText);
        }
    }

    public void setIdleText(String text) {
        this.idleText = text;
    }
}
