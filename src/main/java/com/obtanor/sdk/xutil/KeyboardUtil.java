/*
 * Hides the soft keyboard either through a given view's window or through an activity's focused
 * view, swallowing any exception so callers never see a failure.
 */
package com.obtanor.sdk.xutil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * 隐藏键盘的方法
     * @param v 输入框
     */
    public static void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // Flag 0, unlike the HIDE_NOT_ALWAYS used in the activity variant, also hides a
                // keyboard that was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏系统键盘 
     * @param activity
     */
    public static void hideKeyboard(Activity activity){
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // With no focused view, getCurrentFocus returns null and the resulting exception
                // is caught, so nothing is hidden. HIDE_NOT_ALWAYS leaves a keyboard shown with
                // SHOW_FORCED open.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }
}
