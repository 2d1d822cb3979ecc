/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee;

import android.app.Activity;

/**
 * Starting the SDK finishes at once: the clean-load listener hears OnFinishedListener.
 */
public class GidNew {
    public static void start(Activity activity) {
        if (GidStart.getCleanLoadListener() != null) {
            GidStart.getCleanLoadListener().OnFinishedListener();
        }
    }
}
