/*
 * Reports the kind of the active network from ConnectivityManager. A missing manager, no active
 * network or a network that is not connected all count as none.
 */
package com.obtanor.sdk.xutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is connected to.
 */
public class NetworkUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** NETWORK_NONE, NETWORK_WIFI, or NETWORK_MOBILE for any other connection. */
    public static int getNetworkType(Context context) {
        // The system service may be absent, so it is checked for null before use.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
