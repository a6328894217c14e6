/*
 * Mutable pair of coordinates serialised under the field names lat and lng. Both default to 0.0
 * when unset.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;

/**
 * One GPS point, as sent with a location update and returned in a track.
 */
public class GpsLatLng implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
