/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the app calls a
 * form of it that the served library lacks, and that library's binary is built for Android
 * devices. This one runs the machine's own ffmpeg, found on the PATH, for real.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one ffmpeg at a time in the background and reports to its handler on the main thread.
 */
public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg can be run here: onSuccess, or onFailure when it cannot.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            Process check = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            drain(check, 0, null);
            if (check.waitFor() == 0) {
                handler.onSuccess();
                return;
            }
        } catch (IOException e) {
            // no ffmpeg on the PATH
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        handler.onFailure();
    }

    /**
     * Runs ffmpeg with the arguments, each with %20 turned back into a space. durationMs is the
     * length of the output, against which the progress is reckoned.
     */
    public synchronized void execute(String[] command, String outputFile, final int durationMs, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("ffmpeg is already running");
        }
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        for (String arg : command) {
            args.add(arg.replace("%20", " "));
        }
        // The main looper runs its tasks in order, so onStart comes before any other report.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        } catch (IOException e) {
            post(handler, false, e.toString());
            return;
        }
        final Process running = process;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String output;
                int exitCode;
                try {
                    output = drain(running, durationMs, handler);
                    exitCode = running.waitFor();
                } catch (IOException | InterruptedException e) {
                    output = e.toString();
                    exitCode = -1;
                }
                synchronized (FFmpeg.this) {
                    if (process == running) {
                        process = null;
                    }
                }
                post(handler, exitCode == 0, output);
            }
        }).start();
    }

    private synchronized boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    /**
     * Ends the running ffmpeg, if any; its handler then hears onFailure.
     */
    public synchronized void cancel() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private void post(final ExecuteBinaryResponseHandler handler, final boolean success, final String output) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Reads all the process says, line by line (ffmpeg ends its progress lines with \r), and
     * reports each time= it reaches as a percentage of durationMs.
     */
    private String drain(Process running, int durationMs, final ExecuteBinaryResponseHandler handler) throws IOException {
        StringBuilder output = new StringBuilder();
        StringBuilder line = new StringBuilder();
        Reader reader = new InputStreamReader(running.getInputStream());
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            output.append(line).append('\n');
            Matcher matcher = TIME.matcher(line);
            if (handler != null && durationMs > 0 && matcher.find()) {
                double ms = (Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                        + Double.parseDouble(matcher.group(3))) * 1000;
                final String percent = String.format(Locale.US, "%.1f", Math.min(100, ms * 100 / durationMs));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(percent);
                    }
                });
            }
            line.setLength(0);
        }
        return output.append(line).toString();
    }
}
