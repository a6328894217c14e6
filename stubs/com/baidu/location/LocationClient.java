// Stand-in for the Baidu location SDK (not served): the device position comes from the system properties "juhan.location.latitude" / "juhan.location.longitude" (default 39.915, 116.404, Beijing), reported as is in any coordinate type, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceNames;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String DEFAULT_LATITUDE = "39.915";
    private static final String DEFAULT_LONGITUDE = "116.404";
    /** Accuracy reported with each fix, in metres. */
    private static final float RADIUS = 10f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Makes a fix and hands it to every listener; repeats every scanSpan ms while started. */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** The first fix follows at once on the main thread. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        double latitude = Double.parseDouble(System.getProperty("juhan.location.latitude", DEFAULT_LATITUDE));
        double longitude = Double.parseDouble(System.getProperty("juhan.location.longitude", DEFAULT_LONGITUDE));
        String address = option.isNeedAddress ? PlaceNames.address(new LatLng(latitude, longitude)) : null;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Every fix here is reported as a GPS fix (61), with direction 0 and a fixed 10 m radius,
        // and no fix ever fails; the real SDK reports the kind of fix it actually made, or an
        // error type when it cannot locate.
        return new BDLocation(latitude, longitude, RADIUS, 0f, BDLocation.TypeGpsLocation, address, time);
    }
}
