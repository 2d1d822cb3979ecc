/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee.helper;

public interface BannerAdsListener {
    void OnOpendListener();

    void OnFailedListener(String message);

    void OnDismissListener();

    void OnLoadedListener();
}
