/*
 * Checks the display label, which drops part seconds and shows hours only when nonzero, and the
 * ffmpeg start time, which keeps hours and milliseconds.
 */
package com.evlalor.videomotionsticker.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateUtilTest {

    @Test
    public void labelsShowMinutesAndSecondsAndHoursOnlyWhenThere() {
        assertEquals("00:00", DateUtil.converLongTimeToStr(999));
        assertEquals("01:05", DateUtil.converLongTimeToStr(65000));
        assertEquals("1:01:05", DateUtil.converLongTimeToStr(3665000));
    }

    @Test
    public void ffmpegStartTimeKeepsMillisecondsWithNoSpaces() {
        assertEquals("00:00:00.000", DateUtil.convertLongTimneToStringWithSave(0));
        // 3723045 ms is 1 h, 2 min, 3 s and 45 ms.
        assertEquals("01:02:03.045", DateUtil.convertLongTimneToStringWithSave(3723045));
    }
}
