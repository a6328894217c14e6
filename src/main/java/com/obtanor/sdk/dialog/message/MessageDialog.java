/*
 * Builds its views once in the constructor and keeps them, and the setters only change those
 * views. The positive button never closes the dialog by itself: its listener gets the dialog and
 * has to dismiss it.
 */
package com.obtanor.sdk.dialog.message;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obtanor.sdk.R;

/**
 * A dialog with an optional title, a message and one positive button.
 */
public class MessageDialog extends Dialog {

    public interface OnButtonClickListener {
        void onClick(MessageDialog msgDialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;

    public MessageDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses a window feature that is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_message_dialog);
        titleView = findViewById(R.id.msg_dialog_title);
        messageView = findViewById(R.id.msg_dialog_message);
        positiveButton = findViewById(R.id.msg_dialog_positive);
    }

    /**
     * An empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // TextUtils.isEmpty treats null like "", so a null title also hides the line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * 0 keeps the default colour.
     */
    public void setMessageColor(int color) {
        if (color != 0) {
            messageView.setTextColor(color);
        }
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setPositiveButton(CharSequence text, final OnButtonClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is captured when setPositiveButton is called, and a null one makes
                // this tap throw. A later call replaces both the text and the listener.
                listener.onClick(MessageDialog.this);
            }
        });
    }
}
