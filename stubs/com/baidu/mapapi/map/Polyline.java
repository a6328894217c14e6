// Stand-in for the Baidu map SDK (not served): a line kept by the map with its options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private final int width;
    private final int color;

    Polyline(List<LatLng> points, int width, int color, int zIndex) {
        super(zIndex);
        this.points = points;
        this.width = width;
        this.color = color;
    }
}
