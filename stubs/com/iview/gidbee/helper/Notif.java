/*
 * Stand-in for the gidbee ad and analytics SDK, which is not served here: it shows no ads and
 * sends nothing, and only calls the app's listeners as the SDK would.
 */
package com.iview.gidbee.helper;

import android.app.Activity;

/**
 * Shows no end notice: it ends the activity.
 */
public class Notif {
    public static void showEndNotif(Activity activity) {
        activity.finish();
    }
}
