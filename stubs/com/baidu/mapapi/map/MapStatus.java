// Stand-in for the Baidu map SDK (not served): the map's camera (centre, zoom, centre in screen pixels).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    /** The map centre in screen pixels. */
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Unset fields (null target, NaN zoom) keep the map's current values when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
