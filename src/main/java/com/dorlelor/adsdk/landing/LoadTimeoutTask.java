package com.dorlelor.adsdk.landing;

import android.os.Handler;
import android.os.Looper;

import com.dorlelor.adsdk.util.WebState;

import java.util.TimerTask;

/**
 * Gives up a load whose link reached no store in time: the item is marked handled, so a later
 * redirect opens nothing, and the shared WebView stops loading.
 */
public class LoadTimeoutTask extends TimerTask {
    private final NativeAdItem item;

    public LoadTimeoutTask(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.handled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (WebState.webView != null) {
                    WebState.webView.stopLoading();
                }
            }
        });
    }
}
