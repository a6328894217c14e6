/*
 * Snapshot of the to-do count for EventBus subscribers. The one-argument constructor serves the
 * cancelled case and leaves notification null and notificationId 0. The six-argument one also
 * records the shown notification with its id, tag and channel.
 */
package com.obtanor.juhan.listener.eventbus;

import android.app.Notification;

/**
 * EventBus event with the current number of pending (to-do) sheets, posted after the to-do
 * notification was shown or cancelled. notification is null until one was shown.
 */
public class MessageEvent {

    private int count;
    private Notification notification;
    private int notificationId;
    private String tag;
    private String channelId;
    private String channelName;

    public MessageEvent(int count) {
        this.count = count;
    }

    public MessageEvent(int count, Notification notification, int notificationId, String tag,
                        String channelId, String channelName) {
        this.count = count;
        this.notification = notification;
        this.notificationId = notificationId;
        this.tag = tag;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    /**
     * count is the only field with a getter, so subscribers can read nothing else from the event.
     */
    public int getCount() {
        return count;
    }
}
