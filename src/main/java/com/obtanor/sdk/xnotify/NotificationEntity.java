/*
 * A mutable, serializable description of one notification: its identity (id and tag), icon
 * resources, texts, alert flags, badge count and three optional PendingIntents.
 * NotificationHelper.show reads it once per post. The id and tag key the posted notification, the
 * texts and icons go to the builder, and the alert flags become either builder defaults or channel
 * settings. An entity is filled through the full constructor, or through the no-arg constructor
 * and then the setters.
 */
package com.obtanor.sdk.xnotify;

import android.app.PendingIntent;

import java.io.Serializable;

public class NotificationEntity implements Serializable {


    /**
     * id and tag together identify a posted notification: posting again with the same pair
     * replaces it, and NotificationHelper.cancel takes the same pair.
     */
    private int id;
    private int requestCode;
    private String tag;

    /**
     * Drawable resource ids. smallIcon is set on every post, while largeIcon is decoded into a
     * Bitmap only below O.
     */
    private int largeIcon;
    private int smallIcon;
    /**
     * Passed unchanged to the builder's ticker, title and text.
     */
    private String ticker;
    private String title;
    private String content;

    /**
     * sound, vibrate and lights become Notification defaults below O. On O and later they
     * configure the shared channel instead, and sound or vibrate also chooses the channel
     * importance.
     */
    private boolean sound; // 声音
    private boolean vibrate; // 震动 需要权限<uses-permission android:name="android.permission.VIBRATE" />
    private boolean lights; // 灯
    /**
     * Sent to the builder so that re-posting the same id and tag updates the notification without
     * alerting again.
     */
    private boolean onlyAlertOnce; // 只提醒一次
    /**
     * When true, tapping the notification dismisses it.
     */
    private boolean autoCancel;
    /**
     * Read only while configuring the channel on O and later. Below O it has no effect.
     */
    private boolean showBadge;

    /**
     * Passed to the builder's setNumber as the count shown with the badge.
     */
    private int badgeCount;

    /**
     * Each intent is optional. deleteIntent is attached as an "ignore" action button, not as the
     * swipe-away intent. A PendingIntent is not Serializable, so the intents are left out of a
     * serialized entity and come back null.
     */
    private transient PendingIntent contentIntent;
    private transient PendingIntent deleteIntent;
    private transient PendingIntent fullScreenIntent;

    /**
     * Parameters follow the field order. Any of the three intents may be null, and
     * NotificationHelper then skips that feature.
     */
    public NotificationEntity(int id, int requestCode, String tag, int largeIcon, int smallIcon, String ticker, String title, String content, boolean sound, boolean vibrate, boolean lights, boolean onlyAlertOnce, boolean autoCancel, boolean showBadge, int badgeCount, PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent fullScreenIntent) {
        this.id = id;
        this.requestCode = requestCode;
        this.tag = tag;
        this.largeIcon = largeIcon;
        this.smallIcon = smallIcon;
        this.ticker = ticker;
        this.title = title;
        this.content = content;
        this.sound = sound;
        this.vibrate = vibrate;
        this.lights = lights;
        this.onlyAlertOnce = onlyAlertOnce;
        this.autoCancel = autoCancel;
        this.showBadge = showBadge;
        this.badgeCount = badgeCount;
        this.contentIntent = contentIntent;
        this.deleteIntent = deleteIntent;
        this.fullScreenIntent = fullScreenIntent;
    }

    /**
     * Leaves every int at 0, every String null and every boolean false. Set at least the tag and
     * smallIcon through the setters before posting, because show passes them straight on.
     */
    public NotificationEntity() {
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getContent() {
        return content;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public PendingIntent getDeleteIntent() {
        return deleteIntent;
    }

    public PendingIntent getFullScreenIntent() {
        return fullScreenIntent;
    }

    public int getId() {
        return id;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getTag() {
        return tag;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isLights() {
        return lights;
    }

    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    public void setFullScreenIntent(PendingIntent fullScreenIntent) {
        this.fullScreenIntent = fullScreenIntent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public void setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

}
