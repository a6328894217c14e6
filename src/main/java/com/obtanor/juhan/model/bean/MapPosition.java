/*
 * The short constructor leaves province, city and area null, and the long one fills them after
 * delegating. No setters exist, so a position cannot change after it is built.
 */
package com.obtanor.juhan.model.bean;

import java.io.Serializable;

/**
 * The place picked on the map, handed back to the caller as the "poi" intent extra.
 */
public class MapPosition implements Serializable {

    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String area;
    private String name;
    private String address;

    public MapPosition(double latitude, double longitude, String name, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
    }

    public MapPosition(double latitude, double longitude, String province, String city, String area,
                       String name, String address) {
        // Delegates first so both constructors set the coordinates, name and address the same way.
        this(latitude, longitude, name, address);
        this.province = province;
        this.city = city;
        this.area = area;
    }

    /**
     * "lat,lng", e.g. "30.5,114.3".
     */
    public String getLatLng() {
        // Uses Java's default double-to-text conversion, so whole numbers keep a trailing .0, as
        // in "30.0,114.0", and values below 0.001 print in exponent form, such as 1.0E-4.
        return latitude + "," + longitude;
    }
}
