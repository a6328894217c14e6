/*
 * AppCompat base activity that lets subclasses show a toast in one call, through ToastUtil with
 * this activity as context.
 */
package com.obtanor.sdk.base;

import androidx.appcompat.app.AppCompatActivity;

import com.obtanor.sdk.xutil.ToastUtil;

/**
 * Base of the library's own screens.
 */
public class BaseActivity extends AppCompatActivity {

    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }
}
