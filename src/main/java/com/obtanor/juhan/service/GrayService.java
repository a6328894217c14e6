package com.obtanor.juhan.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obtanor.juhan.App;
import com.obtanor.juhan.util.NotificationHelper;

/**
 * Keeps the app's process alive in the background as a foreground service, with a silent
 * notification that opens the app. Started by the main screen; stop ends it from anywhere.
 */
public class GrayService extends Service {

    private static final int NOTIFICATION_ID = 1001;

    private static GrayService instance;

    /**
     * Ends the running service, if any.
     */
    public static void stop() {
        GrayService service = instance;
        if (service != null) {
            service.stopForeground(true);
            service.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent contentIntent = null;
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            contentIntent = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | immutable);
        }
        NotificationHelper helper = new NotificationHelper(this, null, null);
        startForeground(NOTIFICATION_ID, helper.buildNotification(App.getAppName(), "正在后台运行",
                contentIntent, true, true, false).build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
