package com.dorlelor.adsdk.util;

/**
 * The hosts and scheme of store links, which open the store instead of a web page.
 */
public class UrlConfig {
    public String getPlayHost() {
        return "play.google.com";
    }

    public String getStoreHost() {
        return "market.android.com";
    }

    public String getStoreScheme() {
        return "market";
    }
}
