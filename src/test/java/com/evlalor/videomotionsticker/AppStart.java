/*
 * Launches the app's launcher activity, found from the launch intent and instantiated by class
 * name, then idles and dumps the home screen. When a video path is given, it clicks the pick
 * button and answers the pending activity-for-result with the file's Uri. It then reads the editor
 * intent that the main activity starts and opens the editor through EditorFixture with the
 * duration and size from ffprobe. show prints the visible view tree and draws the decor view into
 * a PNG. ffprobe has to be on the PATH when a video is given.
 */
package com.evlalor.videomotionsticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its manifest's launcher entry, as a phone would, prints what
 * each screen shows and writes a PNG of it under target/screens. Given -Dvideo=FILE, it picks that
 * video as the gallery would and goes on to the editor. Run by the README's start command; not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start and resume.
        Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        EditorFixture.idle();
        show(main, "home");

        String video = System.getProperty("video");
        if (video == null || video.isEmpty()) {
            return;
        }
        main.findViewById(R.id.btn_activity_main__pick_video).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The result is delivered to the main activity as if the gallery had returned this Uri.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video).getAbsoluteFile())));
        Intent editor = shadowOf(main).getNextStartedActivity();
        System.out.println("started " + editor.getComponent().getShortClassName() + " on " + editor.getData());
        // The phone's media player reads the file: here ffprobe tells its length and size.
        Map<String, String> info = probe(video);
        // ffprobe reports seconds, for example "3.000000", which becomes 3000 ms; the int cast
        // truncates any fraction.
        Activity activity = EditorFixture.openEditor(editor.getData(), (int) (Double.parseDouble(info.get("duration")) * 1000),
                Integer.parseInt(info.get("width")), Integer.parseInt(info.get("height")));
        show(activity, "editor");
    }

    private static Map<String, String> probe(String video) throws Exception {
        // -of default=nw=1 prints plain key=value lines without section wrappers, one each for
        // width, height and duration.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", video).start();
        Map<String, String> info = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 keeps any later '=' inside the value.
                String[] pair = line.split("=", 2);
                info.put(pair[0], pair[1]);
            }
        }
        // Waits only after stdout has been read to its end.
        process.waitFor();
        return info;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        print(root, "");
        // Needs a laid-out decor view, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The folder is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree from the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids from the app's own resources (top byte 0x7f) are named, so framework and
        // generated ids print nothing.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // A TextView shows its text and other views their content description; either is printed
        // only when not empty.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        System.out.println(indent + view.getClass().getSimpleName() + id + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
