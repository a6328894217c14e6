/*
 * Looks up the tracking service from App on every call and does nothing when App returns null, so
 * start and stop need no prior setup.
 */
package com.obtanor.juhan.util;

import com.obtanor.juhan.App;
import com.obtanor.juhan.service.TrackLocationHelper;

/**
 * Switches the signed-in user's position reports on and off.
 */
public class LocationTracker {

    public static void startTracking(long interval) {
        TrackLocationHelper tracker = App.getTrackLocationHelper();
        if (tracker != null) {
            tracker.start(interval);
        }
    }

    public static void stopTracking() {
        TrackLocationHelper tracker = App.getTrackLocationHelper();
        if (tracker != null) {
            tracker.stop();
        }
    }
}
