/*
 * Robolectric tests of the video editor screen on a 5000 ms, 640x360 clip. They check the first
 * layout and labels, that playback follows play, pause and the trim end, and that each tool swaps
 * the bottom bar and cancel restores it. They also check the save dialog and the two-press exit.
 */
package com.evlalor.videomotionsticker.screens;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.fragments.BottomToolFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimStickerFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimVideoFragment;
import com.evlalor.videomotionsticker.fragments.ContentVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.evlalor.videomotionsticker.EditorFixture.bottomBar;
import static com.evlalor.videomotionsticker.EditorFixture.content;
import static com.evlalor.videomotionsticker.EditorFixture.idle;
import static com.evlalor.videomotionsticker.EditorFixture.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    private VideoEditorActivity activity;

    @Before
    public void open() {
        // 640x360 is 16:9, the ratio the surface check expects.
        activity = openEditor(Uri.parse("file:///sdcard/clip.mp4"), 5000, 640, 360);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheVideoWithToolBarAndControllerOverTheWholeVideo() {
        assertTrue(bottomBar(activity) instanceof BottomToolFragment);
        assertEquals("00:00", text(R.id.txv_video_controller__current));
        // 5000 ms shows as 00:05, and the trim range starts as the whole clip.
        assertEquals("00:05", text(R.id.txv_video_controller__end));
        assertEquals(0, Var.sValue_Trim_Left);
        assertEquals(5000, Var.sValue_Trim_Right);
        // The video is fitted into its container keeping 16:9.
        View surface = activity.findViewById(R.id.videoSurface);
        // width*9 should equal height*16 within 32, so the height is within 2 px of width*9/16;
        // 640 wide gives 360.
        assertEquals(surface.getLayoutParams().width * 9, surface.getLayoutParams().height * 16, 16 * 2);
        // The sticker layer is as wide as the video surface, so stickers lie over the picture.
        assertEquals(surface.getLayoutParams().width, activity.findViewById(R.id.frl_fragment_content_video__add_sticker).getLayoutParams().width);
    }

    @Test
    public void playRunsTheVideoUntilPauseAndStopsAtTheTrimEnd() {
        ContentVideoFragment content = content(activity);
        activity.findViewById(R.id.imb_video_controller__play).performClick();
        assertTrue(content.isPlaying());
        // Idling 1500 ms advances the looper's clock, and the label shows whole seconds only, so
        // 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", text(R.id.txv_video_controller__current));
        activity.findViewById(R.id.imb_video_controller__play).performClick();
        assertFalse(content.isPlaying());

        Var.sValue_Trim_Right = 3000;
        // Tells the content fragment the trim range is now 0..3000.
        content.onbottombarTrimVideoSeekbarChangeInteraction(null, 0, 3000);
        activity.findViewById(R.id.imb_video_controller__play).performClick();
        // Playing 2500 ms from the paused position near 1500 passes the 3000 trim end, so playback
        // stops and the position is back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(content.isPlaying());
        assertEquals(0, content.getCurrentPosition());
    }

    @Test
    public void eachToolOpensItsPanelAndCancelBringsTheToolBarBack() {
        int[] tools = {R.id.imb_fragment_bottom_tool__sticker, R.id.imb_fragment_bottom_tool__trim};
        int[] cancels = {R.id.btn_fragment_bottombar_trim_sticker__cancel, R.id.imb_fragment_bottombar_trim_video__cancel};
        // Tool buttons, cancel buttons and expected bars are matched by index.
        Class<?>[] panels = {BottombarTrimStickerFragment.class, BottombarTrimVideoFragment.class};
        for (int i = 0; i < tools.length; i++) {
            activity.findViewById(tools[i]).performClick();
            idle();
            assertTrue(panels[i].isInstance(bottomBar(activity)));
            activity.findViewById(cancels[i]).performClick();
            idle();
            assertTrue(bottomBar(activity) instanceof BottomToolFragment);
        }
        activity.findViewById(R.id.imb_fragment_bottom_tool__save).performClick();
        // Save opens a dialog and leaves the tool bar in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(bottomBar(activity) instanceof BottomToolFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        activity.onBackPressed();
        assertEquals("Press again to exit the program", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after the first finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
