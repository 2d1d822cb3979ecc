/*
 * Shared request and result codes, the trim-duration extra key, and the output folder paths.
 */
package com.evlalor.videomotionsticker.configs;

import android.os.Environment;

public class Constant {
    public static final int KEY_REQUEST_GALLERY = 1;
    public static final int KEY_REQUEST_CAMERA = 2;
    public static final int KEY_REQUEST_VIDEO = 3;
    public static final int KEY_REQUEST_TAKEVIDEO = 4;
    public static final int KEY_REQUEST_SHAREINTENT = 5;
    //request them
    public static final int KEY_RESULT_FILTERPHOTO = 6;
    public static final int KEY_RESULT_DEFAULTPHOTO = 7;
    //requet thang
    public static final String KEY_DUARATION_TRIMVIDEO = "KEY_DUARATION_TRIMVIDEO";

    public static final String DEFAULT_FOLDERNAME = "/VideoMotion";
    /**
     * Computed once when the class loads, from the external storage root plus the folder name; a
     * root of /sdcard gives /sdcard/VideoMotion.
     */
    public static final String VIDEO_OUTPUT_PATH = Environment.getExternalStorageDirectory() + DEFAULT_FOLDERNAME;
}
