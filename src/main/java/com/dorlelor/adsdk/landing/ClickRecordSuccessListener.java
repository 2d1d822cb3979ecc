/*
 * Success callback for a click-record request: it logs the item's package name under the tag
 * NativeAdItem and ignores the server's reply text.
 */
package com.dorlelor.adsdk.landing;

import android.util.Log;

import com.android.volley.Response;

public class ClickRecordSuccessListener implements Response.Listener<String> {
    private final NativeAdItem item;

    public ClickRecordSuccessListener(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public void onResponse(String response) {
        Log.d("NativeAdItem", "click recorded for " + item.getPackageName());
    }
}
