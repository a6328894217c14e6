/*
 * Turns every broadcast this receiver gets into the offline notice by calling
 * OfflineDialogHelper.show with the receiving context, without checking the action or extras.
 */
package com.obtanor.juhan.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtanor.juhan.socket.udp.OfflineDialogHelper;

/**
 * Receives "com.obtanor.juhan.FORCE_OFFLINE" in the screen that registered it and shows the
 * offline notice there.
 */
public class ForceOfflineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OfflineDialogHelper.show(context);
    }
}
