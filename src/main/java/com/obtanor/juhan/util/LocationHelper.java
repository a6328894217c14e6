/*
 * Static front for the location services: each start fetches them from App and forwards the call,
 * and tracking is handed to LocationTracker.
 */
package com.obtanor.juhan.util;

import com.obtanor.juhan.App;

/**
 * Starts and stops the app's location services: the address fix for the form fields and,
 * when asked, the position reports.
 */
public class LocationHelper {

    /** The address service while started; the sheet screens hand it to their location fields. */
    public static com.obtanor.juhan.service.LocationHelper locationService;

    /**
     * Makes an address fix; with track set, also starts the position reports every interval ms
     * (0 for their default).
     */
    public static void startLocation(boolean track, long interval) {
        // Read again on every start and left set after stop. A null from App skips the address fix
        // but not the tracking.
        locationService = App.getLocationHelper();
        if (locationService != null) {
            locationService.start();
        }
        if (track) {
            LocationTracker.startTracking(interval);
        }
    }

    public static void stopLocation() {
        if (locationService != null) {
            locationService.stop();
        }
        // Tracking is stopped even if startLocation ran without track.
        LocationTracker.stopTracking();
    }
}
