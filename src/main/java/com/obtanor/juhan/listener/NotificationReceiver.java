/*
 * Cancels one posted notification on request, matching it by the tag and id in the intent extras.
 * Broadcasts with any other action are ignored.
 */
package com.obtanor.juhan.listener;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.obtanor.juhan.NOTIFICATION_CLEAR" removes the notification named by the extras
 * "notification_tag" and "notification_id".
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.obtanor.juhan.NOTIFICATION_CLEAR".equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // A missing id extra falls back to 0 and a missing tag to null, so the cancel then
                // targets the untagged notification with id 0.
                manager.cancel(intent.getStringExtra("notification_tag"), intent.getIntExtra("notification_id", 0));
            }
        }
    }
}
