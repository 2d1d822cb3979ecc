/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the app calls a
 * form of it that the served library lacks, and that library's binary is built for Android
 * devices. This one runs the machine's own ffmpeg, found on the PATH, for real.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told of one ffmpeg run, always on the main thread: onStart, onProgress with the percentage
 * done, then onSuccess or onFailure with ffmpeg's output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String percent) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
