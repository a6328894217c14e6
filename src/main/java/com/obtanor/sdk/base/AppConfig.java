/*
 * Static configuration read across the app and library. environment and baseUrl are computed once
 * when the class loads, and the remaining URLs start as null.
 */
package com.obtanor.sdk.base;

/**
 * Addresses and fixed settings of the app. The backend's "host:port" comes from the system
 * property juhan.environment; the server addresses are filled from it at start-up.
 */
public class AppConfig {

    public static String environment = System.getProperty("juhan.environment", "localhost:8080");

    /** Prefix of the relative paths of uploaded media. */
    public static String baseUrl = "http://" + environment + "/";

    public static String serviceUrl;
    public static String appUrl;
    public static String uploadUrl;
    public static String faqUrl;
    public static String securityUrl;
    public static String feedbackUrl;
    public static String serviceTermsUrl;
    public static String privacyPolicyUrl;
    public static String versionUrl;
    public static String moduleUrl;

    /** Folders under the external storage; they begin and end with a separator. */
    public static final String APK_DIR = "/juhan/apk/";
    public static final String IMAGE_CACHE_DIR = "/juhan/image/";
    public static final String GLIDE_CACHE_DIR = "/juhan/glide/";

    /**
     * 1.0 means the system font size is not scaled.
     */
    public static final float DEFAULT_FONT_SCALE = 1.0f;
}
