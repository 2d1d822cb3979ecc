package com.dorlelor.adsdk.util;

import android.content.Context;

public class DelayUtil {
    /**
     * The delay kept under the key in the SDK's preferences, or the default when none is kept.
     */
    public static long getDelay(Context context, String key, long defaultDelay) {
        return context.getSharedPreferences(SdkConfig.PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(key, defaultDelay);
    }
}
