/*
 * Pairs a channel id with its display name. Both are set once in the constructor and only read
 * back through the getters, with no null checks.
 */
package com.obtanor.sdk.xnotify;

/**
 * Id and name of the notification channel a NotificationHelper posts to.
 */
public class ChannelEntity {

    private String channelId;
    private String channelName;

    public ChannelEntity(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
