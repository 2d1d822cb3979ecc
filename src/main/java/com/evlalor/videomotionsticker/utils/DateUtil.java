package com.evlalor.videomotionsticker.utils;

import java.util.Locale;

public class DateUtil {
    /**
     * A label for a time in ms: 65000 gives "01:05", and an hour or more adds the hours,
     * "1:01:05".
     */
    public static String converLongTimeToStr(long time) {
        long seconds = time / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The time ffmpeg's -ss reads, with no spaces: 3723045 gives "01:02:03.045".
     */
    public static String convertLongTimneToStringWithSave(int time) {
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60, seconds % 60, time % 1000);
    }
}
