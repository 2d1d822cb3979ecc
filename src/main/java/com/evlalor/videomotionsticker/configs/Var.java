/*
 * Mutable static values shared across the whole process for photo and video edit state: blur,
 * background colour, filter, rotation, flip, zoom and trim, each with its starting value.
 */
package com.evlalor.videomotionsticker.configs;

public class Var {

    public static int sValue_Blur_Photo = 10;

    public static boolean saveSticker = false;

    public static int sValue_Color_Bg = 0;

    public static int sPos_Filter = 0;

    public static int sDgrees_Photo = 0;

    public static boolean  sFlip_Horizontal = false;

    public static int  sValue_Zoom_Video = 50;

    public static int  sValue_Trim_Left = 0;
    public static int  sValue_Trim_Right = 0;

    public static int sValue_Blur_Video = 10;
    public static int sValue_Color_Bg_Video = 0;
    public static boolean sFlip_Horizontal_Video = false;
    public static int sDgrees_video = 0;
}
