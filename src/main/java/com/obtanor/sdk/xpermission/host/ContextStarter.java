/*
 * Implements ContextHost over a plain Context, so a caller can start an intent without checking
 * which kind of Context it holds.
 */
package com.obtanor.sdk.xpermission.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextStarter extends ContextHost {

    private Context context;

    public ContextStarter(Context context) {
        this.context = context;
    }


    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startIntent(Intent intent, int requestCode) {
        // Only an Activity can deliver a result, so any other Context ignores requestCode.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A Context that is not an Activity has no task to start into, so it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
