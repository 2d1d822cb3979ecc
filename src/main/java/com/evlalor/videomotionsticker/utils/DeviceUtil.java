package com.evlalor.videomotionsticker.utils;

import android.os.Build;

public class DeviceUtil {
    /**
     * True when the device's API level is above the given one.
     */
    public static boolean checkVersionBigger(int version) {
        return Build.VERSION.SDK_INT > version;
    }
}
