/*
 * A single-method interface that dialogs call with no arguments when the user confirms.
 */
package com.obtanor.sdk.callback;

/**
 * Called when the user confirms a dialog.
 */
public interface ConfirmCallback {

    void onConfirm();
}
