package com.dorlelor.adsdk;

/**
 * Told when an ad's store page has been opened.
 */
public interface AdEventListener {
    void onAdOpened();
}
