package com.evlalor.videomotionsticker.utils.logs;

import android.util.Log;

/**
 * One shared logger writing to the Android log.
 */
public class LogUtil {
    private static final LogUtil sLogger = new LogUtil();

    public static LogUtil getLogger() {
        return sLogger;
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
