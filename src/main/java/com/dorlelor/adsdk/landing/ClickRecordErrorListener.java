/*
 * Error callback for a click-record request: it logs the item's package name and Volley's error
 * under the tag NativeAdItem, and does nothing else.
 */
package com.dorlelor.adsdk.landing;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ClickRecordErrorListener implements Response.ErrorListener {
    private final NativeAdItem item;

    public ClickRecordErrorListener(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("NativeAdItem", "click not recorded for " + item.getPackageName() + ": " + error);
    }
}
