package com.obtanor.juhan.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obtanor.juhan.App;
import com.obtanor.juhan.model.bean.GpsLatLng;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

/**
 * The signed-in user's position report: while started, every fix of the location client is sent
 * to the server ("gps.location.update"), which keeps it for the position and track maps.
 */
public class TrackLocationHelper {

    /** Milliseconds between fixes when start is given none. */
    private static final long DEFAULT_INTERVAL = 5 * 60 * 1000L;

    private final LocationClient client;
    private final LocationClientOption option = new LocationClientOption();

    public TrackLocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext());
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && App.getLoginToken() != null) {
                    upload(location);
                }
            }
        });
    }

    /**
     * Starts the reports, one every interval ms (0 for the default); the first follows at once.
     */
    public void start(long interval) {
        option.setScanSpan((int) (interval > 0 ? interval : DEFAULT_INTERVAL));
        client.setLocOption(option);
        if (client.isStarted()) {
            client.stop();
        }
        client.start();
    }

    public void stop() {
        client.stop();
    }

    private void upload(BDLocation location) {
        GpsLatLng latLng = new GpsLatLng();
        latLng.setLat(location.getLatitude());
        latLng.setLng(location.getLongitude());
        String data = CryptoUtil.encrypt(JSON.toJSONString(latLng));
        try {
            HttpClient.post(ApiUrlBuilder.buildUrl("gps.location.update", data)).upJson(data).execute(new JsonCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }
}
