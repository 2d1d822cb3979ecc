/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee;

import com.iview.gidbee.helper.BannerAdsListener;
import com.iview.gidbee.helper.CleanLoadListener;

/**
 * Keeps the listeners the app hands in.
 */
public class GidStart {
    private static CleanLoadListener cleanLoadListener;
    private static BannerAdsListener bannerAdsListener;

    public static void setCleanLoadListener(CleanLoadListener listener) {
        cleanLoadListener = listener;
    }

    public static CleanLoadListener getCleanLoadListener() {
        return cleanLoadListener;
    }

    public static void setBannerAdsListener(BannerAdsListener listener) {
        bannerAdsListener = listener;
    }

    public static BannerAdsListener getBannerAdsListener() {
        return bannerAdsListener;
    }
}
