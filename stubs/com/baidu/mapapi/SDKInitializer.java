// Stand-in for the Baidu map SDK (not served): keeps the application context and the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        // The type is kept here but never read, so coordinates pass through unconverted, unlike
        // the SDK, where it sets the coordinate system that map calls use.
        SDKInitializer.coordType = coordType;
    }

    /** The context given to initialize, used for resources such as marker icons. */
    public static Context getContext() {
        return context;
    }
}
