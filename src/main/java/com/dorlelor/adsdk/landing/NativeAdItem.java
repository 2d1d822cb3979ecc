/*
 * Holds one native ad parsed from JSON and, on load, takes the user to the advertised app's store
 * page. load first resets the shared WebState: it stops the shared WebView and cancels the timer
 * and the timeout task. It then tries handleUrl on the app link. If that link is not a store link,
 * it schedules a LoadTimeoutTask and loads the link in the shared JavaScript-enabled WebView,
 * whose client is given this item. A click-record GET request is queued on every load, whichever
 * path is taken. context, callback and urlConfig are set only in load, so handleUrl needs load to
 * have run first.
 */
package com.dorlelor.adsdk.landing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dorlelor.adsdk.AdEventListener;
import com.dorlelor.adsdk.util.ClickRecordRequest;
import com.dorlelor.adsdk.util.DelayUtil;
import com.dorlelor.adsdk.util.SdkConfig;
import com.dorlelor.adsdk.util.UrlConfig;
import com.dorlelor.adsdk.util.WebState;

import java.util.Timer;

import org.json.JSONObject;

public class NativeAdItem {
    private String title;
    private String description;
    private double ratings;
    private String iconLink;
    private String clickRecordUrl;
    private RequestQueue requestQueue;
    String packageName;
    Context context;
    private UrlConfig urlConfig;
    /**
     * Reset to false by each load. While true, handleUrl still claims store URLs but neither opens
     * them nor fires onAdOpened.
     */
    boolean handled;
    AdEventListener callback;
    private String appLink;

    public NativeAdItem(){

    }

    /**
     * Missing keys do not throw: optString gives an empty string and optDouble gives NaN.
     */
    public NativeAdItem(JSONObject jsonObject, RequestQueue requestQueue){
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        ratings = jsonObject.optDouble("ratings");
        appLink = jsonObject.optString("app_link");
        iconLink = jsonObject.optString("icon_link");
        packageName = jsonObject.optString("packageName");
        clickRecordUrl = jsonObject.optString("click_record_url");
        this.requestQueue = requestQueue;
    }

    /**
     * If the Play Store package is installed, the intent targets its AssetBrowserActivity
     * directly; otherwise any app that handles ACTION_VIEW for the URL may open it. Any failure to
     * start the activity is caught and ignored.
     */
    private static void openUrl(Context context, String url) {
        if (WebState.isPackageInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed to load need not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {

            }
        }

    }

    // Opens store links directly; returns false when the url still has to be followed in the web view.
    final boolean handleUrl(final String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // The checks run in order: Play host, then store host, then store scheme. The first
            // match opens the URL and returns true, and anything else returns false.
            if (urlConfig.getPlayHost().equals(host)) {
                if (!handled) {
                    String marketUrl = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
                    openUrl(context, marketUrl);

                    callback.onAdOpened();
                    // Cancelling and clearing the timeout stops LoadTimeoutTask from firing after
                    // the store has opened. Nulling both lets load build fresh ones, since a
                    // cancelled Timer or TimerTask cannot be scheduled again.
                    if (WebState.timeoutTask != null) {
                        WebState.timeoutTask.cancel();
                        WebState.timeoutTask = null;
                    }

                    if (WebState.timer != null) {
                        WebState.timer.cancel();
                        WebState.timer = null;
                    }
                }

                return true;
            } else if (urlConfig.getStoreHost().equals(host)) {
                if (!handled) {
                    openUrl(context, url);
                    callback.onAdOpened();
                    if (WebState.timeoutTask != null) {
                        WebState.timeoutTask.cancel();
                        WebState.timeoutTask = null;
                    }

                    if (WebState.timer != null) {
                        WebState.timer.cancel();
                        WebState.timer = null;
                    }
                }

                return true;
            } else if (urlConfig.getStoreScheme().equals(scheme)) {
                if (!handled) {
                    openUrl(context, url);
                    callback.onAdOpened();
                    if (WebState.timeoutTask != null) {
                        WebState.timeoutTask.cancel();
                        WebState.timeoutTask = null;
                    }

                    if (WebState.timer != null) {
                        WebState.timer.cancel();
                        WebState.timer = null;
                    }
                }

                return true;
            } else {
                return false;
            }
        }

        // A null url is never claimed.
        return false;
    }

    public double getRatings() {
        return ratings;
    }

    public void load(Context context,AdEventListener listener){
        this.context = context;
        this.callback = listener;
        if (urlConfig == null) {
            // Created once per item and reused by later loads.
            urlConfig = new UrlConfig();
        }
        handled = false;
        // Stops a page still loading for an earlier item in the shared WebView.
        if (WebState.webView != null) {
            WebState.webView.stopLoading();
        }

        if (WebState.timeoutTask != null) {
            WebState.timeoutTask.cancel();
            WebState.timeoutTask = null;
        }

        if (WebState.timer != null) {
            WebState.timer.cancel();
            WebState.timer = null;
        }
        if (!handleUrl(appLink)){
            if (WebState.timer == null) {
                WebState.timer = new Timer();
            }

            if (WebState.timeoutTask == null) {
                WebState.timeoutTask = new LoadTimeoutTask(this);
            }
            // The delay comes from DelayUtil under the SDK timeout key, with 6500 ms passed as the
            // default.
            WebState.timer.schedule(WebState.timeoutTask, DelayUtil.getDelay(context, SdkConfig.getTimeoutKey(), 6500L));
            // The WebView is created once and reused by later loads; its redirects go to this item.
            if (WebState.webView == null) {
                WebState.webView = new WebView(context);
                WebSettings webSettings = WebState.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
            }
            // The client is replaced on every load so the reused WebView reports to the current
            // item.
            WebState.webView.setWebViewClient(new LandingWebViewClient(this));

            WebState.webView.loadUrl(appLink);
        }
        // Sent whether or not the app link was a store link; both listeners receive this item.
        ClickRecordRequest clickRecordRequest = new ClickRecordRequest(Request.Method.GET,clickRecordUrl,new ClickRecordSuccessListener(this),new ClickRecordErrorListener(this));
        requestQueue.add(clickRecordRequest);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconLink() {
        return iconLink;
    }
    public String getPackageName(){
        return packageName;
    }
}
