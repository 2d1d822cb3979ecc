/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Logs the screen's name instead of sending it.
 */
public class GATracker {
    public static void trackAppView(Activity activity) {
        Log.i("GATracker", "app view: " + activity.getClass().getSimpleName());
    }
}
