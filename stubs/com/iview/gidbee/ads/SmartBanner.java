/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee.ads;

import android.app.Activity;

import com.iview.gidbee.GidStart;

/**
 * A banner that never has an ad: loading reports OnFailedListener to the banner listener.
 */
public class SmartBanner {
    public SmartBanner(Activity activity) {
    }

    public void loadAds() {
        if (GidStart.getBannerAdsListener() != null) {
            GidStart.getBannerAdsListener().OnFailedListener("no ad in the stand-in SDK");
        }
    }
}
