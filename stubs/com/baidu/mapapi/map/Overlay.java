// Stand-in for the Baidu map SDK (not served): something added to the map, kept by BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }
}
