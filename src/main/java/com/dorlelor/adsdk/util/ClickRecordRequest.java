package com.dorlelor.adsdk.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Tells the ad server that an ad was clicked.
 */
public class ClickRecordRequest extends StringRequest {
    public ClickRecordRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
