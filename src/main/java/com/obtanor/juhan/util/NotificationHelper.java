/*
 * Creates a silent notification channel on Android 8.0 and later and builds notifications bound to
 * it. The constructor sets fallback channel id and name, then createChannel replaces each with its
 * argument when non-empty and registers the channel. buildNotification later reads the resulting
 * channelId, so the channel is registered before any builder uses it. The NotificationManager is
 * fetched lazily and cached.
 */
package com.obtanor.juhan.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

/**
 * 消息通知辅助类
 */

public class NotificationHelper extends ContextWrapper {

    private NotificationManager manager;
    private String channelName;
    private String channelId;

    /**
     * The fallbacks are assigned before createChannel so an empty id or name still yields a usable
     * channel; below API 26 they stay unchanged and are never read.
     */
    public NotificationHelper(Context context, String channelId, String channelName) {
        super(context);
        this.channelName = "ANDROID CHANNEL";
        this.channelId = "ANDROID CHANNEL ID";
        createChannel(channelId, channelName);
    }

    public void createChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(channelId)) {
                this.channelId = channelId;
            }
            if (!TextUtils.isEmpty(channelName)) {
                this.channelName = channelName;
            }
            // IMPORTANCE_NONE together with disabled lights, vibration and sound and
            // VISIBILITY_SECRET keeps this channel from alerting the user or showing content on
            // the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(this.channelId, this.channelName, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(null, null);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    private NotificationManager getNotificationManager() {
        // Cached after the first lookup so later channel registrations reuse one manager.
        if (this.manager == null) {
            this.manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return this.manager;
    }

    public Notification.Builder buildNotification(String title, String text, PendingIntent pendingIntent, boolean isOngoing, boolean isOnlyAlertOnce, boolean isAutoCancel) {
        // Built from the application context. The channel id and service category are set only on
        // API 26+, where a builder needs a channel. A null pendingIntent leaves the notification
        // without a tap action.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(this.channelId).setCategory(Notification.CATEGORY_SERVICE);
        }
        builder.setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.stat_notify_more).setOngoing(isOngoing).setOnlyAlertOnce(isOnlyAlertOnce).setAutoCancel(isAutoCancel).setPriority(Notification.PRIORITY_MAX);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        return builder;
    }
}
