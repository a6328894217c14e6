/*
 * Called only after buildSheet's dialog is dismissed; which counts rows from zero.
 */
package com.obtanor.sdk.dialog.ui.listener;

/**
 * Told which row of a sheet dialog was tapped: its text and its position.
 */
public interface DialogItemListener {

    void onItemClick(CharSequence title, int which);
}
