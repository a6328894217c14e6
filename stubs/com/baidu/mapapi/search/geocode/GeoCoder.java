// Stand-in for the Baidu search SDK (not served): reverse geocodes computed from the point (address and nearby POIs named from the coordinates), answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceNames;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    /** Nearby POIs: one at each of these bearings, 100 m further out each time. */
    private static final String[] BEARINGS = {"N", "E", "S", "W"};
    private static final double METRES_PER_DEGREE = 111320d;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = reverseGeoCode(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The four POIs are made up, 100 to 400 m out at N, E, S and W, where the SDK returns real
     * nearby places. East and west steps are stretched by 1/cos(latitude), so at 60° the 200 m
     * east POI shifts about 0.0018° × 2 = 0.0036° in longitude.
     */
    private static ReverseGeoCodeResult reverseGeoCode(LatLng location) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        double lngScale = 1d / Math.max(0.01d, Math.cos(Math.toRadians(location.latitude)));
        for (int i = 0; i < BEARINGS.length; i++) {
            double degrees = (i + 1) * 100 / METRES_PER_DEGREE;
            double north = i == 0 ? degrees : i == 2 ? -degrees : 0;
            double east = i == 1 ? degrees : i == 3 ? -degrees : 0;
            PoiInfo poi = new PoiInfo();
            poi.location = new LatLng(location.latitude + north, location.longitude + east * lngScale);
            poi.name = String.format(Locale.US, "%d m %s", (i + 1) * 100, BEARINGS[i]);
            poi.address = PlaceNames.address(poi.location);
            poi.province = PlaceNames.province(poi.location);
            poi.city = PlaceNames.city(poi.location);
            poi.area = PlaceNames.area(poi.location);
            pois.add(poi);
        }
        return new ReverseGeoCodeResult(location, PlaceNames.address(location), pois);
    }
}
