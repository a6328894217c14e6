// Stand-in for the Baidu map SDK (not served): a linear screen <-> LatLng projection around the map centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng center;
    private final Point centerScreen;
    /** Degrees of latitude per pixel; 256 pixels span 360 degrees at zoom 0. */
    private final double degreesPerPixel;
    private final double lngScale;

    Projection(MapStatus status) {
        this.center = status.target;
        this.centerScreen = status.targetScreen;
        // The projection is linear, with a fixed scale per degree across the whole view, not
        // Mercator as in the SDK, so positions far from the centre differ. At zoom 12 one pixel is
        // 360 / (256 × 4096), about 0.000343 degrees of latitude.
        this.degreesPerPixel = 360d / (256d * Math.pow(2d, status.zoom));
        this.lngScale = 1d / Math.max(0.01d, Math.cos(Math.toRadians(center.latitude)));
    }

    public LatLng fromScreenLocation(Point point) {
        double lat = center.latitude - (point.y - centerScreen.y) * degreesPerPixel;
        double lng = center.longitude + (point.x - centerScreen.x) * degreesPerPixel * lngScale;
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        int x = centerScreen.x + (int) Math.round((latLng.longitude - center.longitude) / (degreesPerPixel * lngScale));
        int y = centerScreen.y - (int) Math.round((latLng.latitude - center.latitude) / degreesPerPixel);
        return new Point(x, y);
    }
}
