// Stand-in for the Baidu map SDK (not served): a base-map point of interest; nothing is drawn, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {

    MapPoi() {
    }
}
