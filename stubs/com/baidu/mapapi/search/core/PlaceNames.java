// Part of the Baidu SDK stand-in (not served; no such class in the SDK): place names derived from coordinates, shared by the geocoder, suggestions and location fixes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public final class PlaceNames {

    private PlaceNames() {
    }

    /** The point itself, e.g. "39.91500°N 116.40400°E". */
    public static String address(LatLng point) {
        return cell(point, 5);
    }

    /** The 1-degree cell holding the point, e.g. "39°N 116°E". */
    public static String province(LatLng point) {
        return cell(point, 0);
    }

    /** The 0.1-degree cell holding the point, e.g. "39.9°N 116.4°E". */
    public static String city(LatLng point) {
        return cell(point, 1);
    }

    /** The 0.01-degree cell holding the point, e.g. "39.91°N 116.40°E". */
    public static String area(LatLng point) {
        return cell(point, 2);
    }

    private static String cell(LatLng point, int decimals) {
        double unit = Math.pow(10, decimals);
        double lat = Math.floor(point.latitude * unit) / unit;
        double lng = Math.floor(point.longitude * unit) / unit;
        String format = "%." + decimals + "f°%s %." + decimals + "f°%s";
        return String.format(Locale.US, format, Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E");
    }
}
