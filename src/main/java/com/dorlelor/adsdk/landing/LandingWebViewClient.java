package com.dorlelor.adsdk.landing;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each url the WebView is about to load to the item, which opens store links itself.
 */
public class LandingWebViewClient extends WebViewClient {
    private final NativeAdItem item;

    public LandingWebViewClient(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return item.handleUrl(url);
    }
}
