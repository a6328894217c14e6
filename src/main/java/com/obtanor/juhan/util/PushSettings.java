/*
 * Decides whether a push message may be shown, based on a receive switch and an optional
 * do-not-disturb window stored as "HH:mm" strings.
 */
package com.obtanor.juhan.util;

import com.obtanor.juhan.App;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.DateUtil;
import com.obtanor.sdk.xutil.PreferenceStore;

/**
 * 消息推送辅助类
 */

public class PushSettings {
    // Reads the GPS time window preferences when the class is loaded
    static {
        App.getPrefs().getInt("gps_am_begin_hour", AppGlobals.gpsAmBeginHour);
        App.getPrefs().getInt("gps_am_begin_minute", AppGlobals.gpsAmBeginMinute);
        App.getPrefs().getInt("gps_am_end_hour", AppGlobals.gpsAmEndHour);
        App.getPrefs().getInt("gps_am_end_minute", AppGlobals.gpsAmEndMinute);
        App.getPrefs().getInt("gps_pm_begin_hour", AppGlobals.gpsPmBeginHour);
        App.getPrefs().getInt("gps_pm_begin_minute", AppGlobals.gpsPmBeginMinute);
        App.getPrefs().getInt("gps_pm_end_hour", AppGlobals.gpsPmEndHour);
        App.getPrefs().getInt("gps_pm_end_minute", AppGlobals.gpsPmEndMinute);
    }

    /**
     * Checks run in order. Receiving disabled returns false, and do-not-disturb disabled returns
     * true. Otherwise the result is the negation of DateUtil.isWithinTimeRange over the stored
     * window, defaulting to 23:00 to 08:00. A null store falls back to the app preferences.
     */
    public static boolean isMessageAllowed(PreferenceStore preferenceStore) {
        if (preferenceStore == null) {
            preferenceStore = App.getPrefs();
        }
        if (!preferenceStore.getBoolean("msg_receive", true)) {
            return false;
        }
        if (!preferenceStore.getBoolean("no_disturb", false)) {
            return true;
        }
        // Each value is split on ':' into the hour at index 0 and the minute at index 1, so it
        // must contain a colon; "23:00" gives 23 and 0.
        String[] begin = preferenceStore.getString("no_disturb_begin", "23:00").split(":");
        String[] end = preferenceStore.getString("no_disturb_end", "08:00").split(":");
        return !DateUtil.isWithinTimeRange(DataUtil.toInt(begin[0]), DataUtil.toInt(begin[1]), DataUtil.toInt(end[0]), DataUtil.toInt(end[1]));
    }

}
