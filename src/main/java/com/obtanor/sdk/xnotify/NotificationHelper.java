package com.obtanor.sdk.xnotify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.obtanor.sdk.R;

/**
 * Builds and posts a notification from a NotificationEntity, taking a different path by API level.
 * show keeps the entity, creates a fresh Notification.Builder bound to the channel id, and copies
 * the entity's fields into it. postNotification then builds and posts the notification. On O and
 * later, ensureChannel first creates or updates the one channel from the entity's flags. Below O,
 * those flags become builder defaults and NotificationManagerCompat does the posting. cancel uses
 * whichever manager an earlier show set up, so show must run first on the same instance.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper extends ContextWrapper {

    private Notification.Builder builder;
    private NotificationChannel channel;
    /**
     * Obtained lazily in ensureChannel, so it is set only on O and later.
     */
    public NotificationManager notificationManager;
    /**
     * Holds the last notification built by postNotification.
     */
    public Notification notification;

    /**
     * Created lazily in ensureCompat, so it is set only below O.
     */
    private NotificationManagerCompat compatManager;

    private Context context;
    private NotificationEntity entity;
    /**
     * Placeholder values that each show replaces with the entity's id and tag.
     */
    private int notificationId = 1;
    private String tag = "1";
    /**
     * Defaults kept when no ChannelEntity is given or when its values are empty.
     */
    private String channelId = "com.obtanor.juhan";
    private String channelName = "juhan";



    /**
     * Each value is taken only when it is non-empty. For example, a ChannelEntity with id "" and
     * name "x" keeps the default channel id and uses the name "x".
     */
    public NotificationHelper(Context base, ChannelEntity entity) {
        super(base);
        this.context = base;
        if(entity!=null){
            if(!TextUtils.isEmpty(entity.getChannelId())){
                this.channelId = entity.getChannelId();
            }
            if(!TextUtils.isEmpty(entity.getChannelName())){
                this.channelName = entity.getChannelName();
            }
        }
    }

    private void ensureCompat() {
        if (compatManager == null) {
            compatManager = NotificationManagerCompat.from(context);
        }
    }


    public void show(NotificationEntity entity) {
        this.entity = entity;
        // entity must be non-null. Its id and tag become the key used for posting.
        notificationId = entity.getId();
        tag = entity.getTag();
        // A new builder for each show stops settings from the previous notification carrying over.
        createBuilder(channelId);
        if(entity.getContentIntent()!=null){
            builder.setContentIntent(entity.getContentIntent());
        }
        if(entity.getDeleteIntent()!=null){
            builder.addAction(android.R.drawable.ic_notification_clear_all,context.getResources().getString(R.string.btn_ignore),entity.getDeleteIntent());
        }
        if(entity.getFullScreenIntent()!=null){
            // The true argument marks the full-screen intent as high priority.
            builder.setFullScreenIntent(entity.getFullScreenIntent(), true);
        }
        // The large icon is set only below O. On O and later the notification carries none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), entity.getLargeIcon());
            builder.setLargeIcon(largeIcon);
        }
        builder.setSmallIcon(entity.getSmallIcon());
        builder.setTicker(entity.getTicker());
        builder.setContentTitle(entity.getTitle());
        builder.setContentText(entity.getContent());
        builder.setOnlyAlertOnce(entity.isOnlyAlertOnce());
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(entity.isAutoCancel());
        builder.setPriority(3);
        builder.setNumber(entity.getBadgeCount());
        // Collects the alert flags into a bitmask. For example, sound and lights give
        // DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5. On O and later the channel settles these
        // alerts instead.
        int defaults = 0;
        if(entity.isSound()){
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        if(entity.isVibrate()){
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        if(entity.isLights()){
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        postNotification(tag, notificationId);
    }

    private void postNotification(String tag, int notificationId) {
        // Built before branching so that both posting paths share the same Notification.
        notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on O and later, or the system does not show the
            // notification.
            ensureChannel();
            notificationManager.notify(tag,notificationId, notification);
        } else {
            ensureCompat();
            compatManager.notify(tag,notificationId, notification);
        }
    }

    /**
     * Only the O-and-later constructor takes a channel id. The older one has no channel.
     */
    private void createBuilder(String pushChannelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, pushChannelId);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void ensureChannel() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance is recomputed on each post from the current entity.
            int importance ;
            // An entity with neither sound nor vibration gets a low-importance channel, which
            // makes no sound.
            if(entity.isSound() || entity.isVibrate()){
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            } else{
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            // The existing channel is reused when present, so every post goes through one channel
            // id.
            channel = notificationManager.getNotificationChannel(channelId);
            if(channel==null){ // 创建一个新的频道
                channel = new NotificationChannel(channelId,channelName,importance);
            }else{ //更新频道的属性
                channel.setImportance(importance);
            }

            channel.enableLights(entity.isLights());
            channel.enableVibration(entity.isVibrate());
            channel.setLightColor(Color.GREEN);

            // Without a sound the channel's sound is cleared. Otherwise the channel keeps its
            // default sound.
            if(!entity.isSound()){
                channel.setSound(null,null);
            }
            if(!entity.isVibrate()){
                // A single zero-length step means the pattern produces no vibration.
                channel.setVibrationPattern(new long[]{0});
            }
            channel.setShowBadge(entity.isShowBadge());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Registers the new channel, or resubmits the existing one with the updated settings.
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Needs the same tag and id pair that show used. It relies on the manager created during an
     * earlier show on this SDK path.
     */
    public void cancel(String tag,int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.cancel(tag,notificationId);
        } else {
            compatManager.cancel(tag,notificationId);
        }
    }

}
