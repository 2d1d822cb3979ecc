/*
 * Robolectric tests of Save. A clip made by ffmpeg, or a file that is not a video, is opened in
 * the editor after its rotation metadata is registered. Save and OK are pressed, then the main
 * looper runs task by task while rendering goes on, and the test watches for a progress
 * notification. The success case checks the output's length and file name, then decodes a frame to
 * raw RGB and locates the orange sticker by colour. It also checks the notifications, the dialogs
 * and the share intent. A 10 ms trim and a non-video input must fail without output. ffmpeg and
 * ffprobe have to be on the PATH, and the output folder is emptied before each test.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.*;
import android.content.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalor.videomotionsticker.EditorFixture;
import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.configs.Constant;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.models.MyDataModel;
import com.evlalor.videomotionsticker.models.StickerModel;
import com.evlalor.videomotionsticker.screens.VideoEditorActivity;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tool bar's Save: ffmpeg renders the trimmed video with its stickers, or the app says why not. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {
    /**
     * JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private VideoEditorActivity activity;
    private boolean sawProgressNotification;

    @Before public void reset() throws Exception {
        // Robolectric gives every test a new storage root, but Constant keeps the first it read: pin it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
        // Reading the output path after the first call and making its parent the storage root
        // keeps that folder inside the root in every test.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.VIDEO_OUTPUT_PATH).getParentFile().toPath());
        File[] old = new File(Constant.VIDEO_OUTPUT_PATH).listFiles();
        // Emptying the folder lets the count of outputs check only this test's render;
        // Files.delete fails on a non-empty subfolder.
        for (int i = 0; old != null && i < old.length; i++) Files.delete(old[i].toPath());
    }

    /** Opens the editor on a 3 s black 16:9 video made by ffmpeg, or on a file that is no video. */
    private ContentVideoFragment openEditor(boolean realVideo) throws Exception {
        File video = new File(tmp.getRoot(), "clip.mp4");
        // A black 640×360 picture at 25 fps for 3 s. The command is split on spaces, so the
        // temporary path must contain none.
        if (realVideo) run(("ffmpeg -v error -f lavfi -i color=c=black:size=640x360:rate=25 -t 3 -pix_fmt yuv420p " + video).split(" "));
        else Files.write(video.toPath(), "not a video".getBytes("UTF-8"));
        // Rotation "0" is registered for this Uri so the retriever can answer it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // 3000 ms and 640×360 match the generated clip and are also used for the fake file.
        activity = EditorFixture.openEditor(Uri.fromFile(video), 3000, 640, 360);
        return EditorFixture.content(activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Advances the clock 100 ms, so tasks posted with a short delay run too.
        main.idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper's tasks one by one for up to 60 s, noting any progress notification. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.call()) {
            assertTrue("timed out; toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            // Single steps let the check and the notification scan run between tasks, so a
            // progress notification replaced before the end is still seen; the loop sleeps when
            // idle to let background work go on.
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
            for (Notification n : notifications().getAllNotifications())
                sawProgressNotification |= n.contentView.getLayoutId() == R.layout.partial_notificaiton;
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void pressSaveAndOk() {
        click(R.id.imb_fragment_bottom_tool__save);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want save this video?", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // its tasks are left to run one by one
    }

    private static Dialog progressDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().orElse(null);
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The \A delimiter reads the whole output as one token, with "" when empty; stderr is
        // merged so a failing exit shows the tool's message.
        Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
        String out = s.hasNext() ? s.next().trim() : "";
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** A phone-shaped screen: the video area is taller than it is wide. */
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test public void rendersTrimmedVideoWithTwoStickersNotifiesAndSharesIt() throws Exception {
        ContentVideoFragment fragment = openEditor(true);
        ViewGroup layer = activity.findViewById(R.id.frl_fragment_content_video__add_sticker);
        // The layer's grandparent is the video area.
        View area = (View) layer.getParent().getParent();
        assertTrue(area.getHeight() > area.getWidth());
        click(R.id.imb_fragment_bottom_tool__sticker);
        for (int i = 0; i < 2; i++) {
            click(R.id.btn_fragment_bottombar_trim_sticker__sticker); // emoji bar and sticker pager
            // an orange cartoon sticker, then a blue comic one; both back to the trim-sticker bar
            fragment.addSticker((i == 0 ? MyDataModel.getCartoonSticker(activity) : MyDataModel.getComicSticker(activity)).get(i));
            main.idleFor(Duration.ofMillis(100));
            if (i == 0) { // drags the orange sticker off-centre
                View first = layer.getChildAt(0);
                // Aims at the first sticker's centre and moves it 150 px left and 80 px down.
                float x = first.getTranslationX() + first.getWidth() / 2f, y = first.getTranslationY() + first.getHeight() / 2f;
                layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 150, y + 80, 0));
            }
        }
        assertEquals(2, BottombarTrimStickerFragment.mListStickerModel.size());
        click(R.id.btn_fragment_bottombar_trim_sticker__apply); // the tool bar again
        assertEquals(2, layer.getChildCount());
        ((StickerModel) layer.getChildAt(1).getTag()).setRotate(30);
        // A 500–2500 ms trim, so the output should last 2 s, within 0.1 s.
        Var.sValue_Trim_Left = 500;
        Var.sValue_Trim_Right = 2500;

        pressSaveAndOk();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && message(ShadowDialog.getLatestDialog()).startsWith("Success!"));

        // Only files named motion_ followed by digits and .mp4 count.
        File[] outputs = new File(Constant.VIDEO_OUTPUT_PATH).listFiles((dir, name) -> name.matches("motion_\\d+\\.mp4"));
        assertEquals(1, outputs.length);
        String seconds = run(("ffprobe -v error -show_entries format=duration -of csv=p=0 " + outputs[0]).split(" "));
        assertEquals(2.0, Double.parseDouble(seconds), 0.1);
        // The orange sticker stands in a frame where it stands on screen, scaled to the output, and stays round.
        String[] size = run(("ffprobe -v error -select_streams v:0 -show_entries stream=width,height -of csv=p=0 " + outputs[0]).split(" ")).split(",");
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        File frame = new File(tmp.getRoot(), "frame.rgb");
        // A frame at 1 s of the output, as rgb24, 3 bytes per pixel row by row, so pixel p sits at
        // x = p % w and y = p / w.
        run(("ffmpeg -v error -ss 1 -i " + outputs[0] + " -frames:v 1 -f rawvideo -pix_fmt rgb24 " + frame).split(" "));
        byte[] rgb = Files.readAllBytes(frame.toPath());
        int minX = w, maxX = -1, minY = h, maxY = -1;
        for (int p = 0; p < w * h; p++) {
            int r = rgb[3 * p] & 255, g = rgb[3 * p + 1] & 255, b = rgb[3 * p + 2] & 255;
            // Counts as orange: red above 200, green between 100 and 200, blue below 80; the
            // bounding box of these pixels follows.
            if (r > 200 && g > 100 && g < 200 && b < 80) {
                minX = Math.min(minX, p % w); maxX = Math.max(maxX, p % w);
                minY = Math.min(minY, p / w); maxY = Math.max(maxY, p / w);
            }
        }
        View dragged = layer.getChildAt(0);
        // The expected centre is the on-screen centre scaled by output width over layer width,
        // within 3 px.
        assertEquals((dragged.getTranslationX() + dragged.getWidth() / 2f) * w / layer.getWidth(), (minX + maxX) / 2f, 3);
        assertEquals((dragged.getTranslationY() + dragged.getHeight() / 2f) * h / layer.getHeight(), (minY + maxY) / 2f, 3);
        // A box whose width equals its height within 3 px.
        assertEquals(maxX - minX, maxY - minY, 3);
        assertTrue(sawProgressNotification);
        // Notification 1 ends up showing the finish layout.
        assertEquals(R.layout.partial_finish_notification, notifications().getNotification(1).contentView.getLayoutId());
        assertFalse(progressDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(outputs[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test public void trimOfTenMillisecondsShowsErrorAndRendersNothing() throws Exception {
        openEditor(true);
        Var.sValue_Trim_Left = 1000;
        // Leaves a 10 ms range.
        Var.sValue_Trim_Right = 1010;
        pressSaveAndOk();
        main.idleFor(Duration.ofMillis(500));
        assertEquals("Error! video don't have time to render", ShadowToast.getTextOfLatestToast());
        assertNull(progressDialog());
        assertTrue(notifications().getAllNotifications().isEmpty());
        String[] outputs = new File(Constant.VIDEO_OUTPUT_PATH).list();
        // list() returns null when the folder does not exist, which also counts as no output.
        assertTrue(outputs == null || outputs.length == 0);
    }

    @Test public void failingRenderDismissesDialogToastsFailedAndCancelsNotification() throws Exception {
        openEditor(false);
        pressSaveAndOk();
        runUntil(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
        // progressDialog() finds the dialog that was shown, and it must be dismissed by now.
        assertFalse(progressDialog().isShowing());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
