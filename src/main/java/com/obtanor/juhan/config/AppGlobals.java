/*
 * Holds app-wide settings as plain public static fields that any code can read and reassign.
 */
package com.obtanor.juhan.config;

public class AppGlobals {

    /**
     * address starts null, while latitude and longitude start at 0.0 until some code assigns them.
     */
    public static String address;
    /**
     * These initial values hold until reassigned; nothing here checks or limits what is later
     * stored.
     */
    public static int batchSize = 17;
    public static int cacheDays = 30;
    public static int mediaModeRemote = 1;
    /**
     * The token prefix and suffix start as empty strings, not null.
     */
    public static String tokenSuffix = "";
    public static int mediaModeLocal;
    public static int gpsAmBeginHour = 8;
    public static int gpsAmBeginMinute = 0;
    public static int gpsAmEndHour = 12;
    public static int gpsAmEndMinute = 0;
    public static int gpsPmBeginHour = 14;
    public static int gpsPmBeginMinute = 0;
    public static int gpsPmEndHour = 18;
    public static int gpsPmEndMinute = 0;
    public static double latitude;
    public static double longitude;
    public static int maxLength = 13;
    public static int pageSize = 11;
    public static int retryLimit = 8;
    public static int selectedIndex;
    public static int statusCode;
    public static int timeoutSeconds = 30;
    public static String tokenPrefix = "";

}
