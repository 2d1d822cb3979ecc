/*
 * Keeps shared ad state in public static fields, which LoadTimeoutTask reads, and answers whether
 * an app package is installed.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one WebView, timer and timeout task that every ad item shares.
 */
public class WebState {
    public static WebView webView;
    public static Timer timer;
    public static TimerTask timeoutTask;

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A found package returns true; an unknown name throws NameNotFoundException, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
