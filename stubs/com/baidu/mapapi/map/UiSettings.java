// Stand-in for the Baidu map SDK (not served): the map's gesture switches, kept as state.
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean rotateGesturesEnabled = true;
    private boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        // Both switches are kept but never read; no rotate or overlook gesture exists in this stub
        // for them to turn off.
        overlookingGesturesEnabled = enabled;
    }
}
