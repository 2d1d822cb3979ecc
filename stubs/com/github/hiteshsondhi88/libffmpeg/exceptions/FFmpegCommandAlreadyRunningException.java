/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the app calls a
 * form of it that the served library lacks, and that library's binary is built for Android
 * devices. This one runs the machine's own ffmpeg, found on the PATH, for real.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
