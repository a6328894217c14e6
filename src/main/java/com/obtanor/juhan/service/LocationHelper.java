package com.obtanor.juhan.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obtanor.juhan.config.AppGlobals;

/**
 * The device's position for the form fields: each start asks the location client for one fix
 * with its address, kept in AppGlobals.latitude / longitude / address.
 */
public class LocationHelper {

    private final LocationClient client;

    public LocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    AppGlobals.latitude = location.getLatitude();
                    AppGlobals.longitude = location.getLongitude();
                    AppGlobals.address = location.getAddrStr();
                }
            }
        });
    }

    /**
     * A client that made its fix stays started, so it is restarted for a new one.
     */
    public void start() {
        if (client.isStarted()) {
            client.stop();
        }
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
