/*
 * A holder of public fields: a builder fills it and stores the built dialog in dialog or
 * alertDialog, then calls show(), which hands the whole config to DialogUtils for styling.
 */
package com.obtanor.sdk.xdialog.dialogui.bean;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import com.obtanor.sdk.dialog.util.DialogUtils;

/**
 * Everything needed to build and show one dialog: either an alert dialog or a plain dialog, with
 * its window and button styling read by DialogUtils.
 */
public class DialogConfig {

    public Context context;
    public Dialog dialog;
    /**
     * When this is set, show() uses it and ignores dialog.
     */
    public AlertDialog alertDialog;

    public int gravity = Gravity.CENTER;
    public boolean isCancelable = true;
    public boolean canceledOnTouchOutside = true;

    /** Height asked for; DialogUtils caps the window at 90% of the screen height. */
    public int height;
    /** 2 wraps the content's width; any other value takes 94% of the screen width. */
    public int widthMode;

    public int textSize = 14;
    public int positiveColor;
    public int negativeColor;
    public int neutralColor;

    /**
     * Shows the built dialog and then applies the window or button styling, which needs the
     * shown window. Returns the dialog shown.
     */
    public Dialog show() {
        if (alertDialog != null) {
            DialogUtils.showSafely(alertDialog);
            DialogUtils.showDialog(this);
            return alertDialog;
        }
        // Without an alertDialog the plain dialog is shown, and buildSheet fills only this one.
        DialogUtils.showSafely(dialog);
        DialogUtils.showDialog(this);
        return dialog;
    }
}
