package com.dorlelor.adsdk.util;

public class SdkConfig {
    public static final String PREFERENCES_NAME = "adsdk";

    /**
     * The preference key of the landing page's timeout in ms.
     */
    public static String getTimeoutKey() {
        return "landing_timeout";
    }
}
