/*
 * onClick passes every click straight to onViewClick and adds nothing, so a subclass writes only
 * onViewClick.
 */
package com.obtanor.sdk.listener;

import android.view.View;

/**
 * A click listener whose subclasses handle the click in onViewClick.
 */
public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
