/*
 * Robolectric test of the trim bar on a 10 s video. It opens the trim tool, takes the first child
 * of the range container as the range bar, and drags its thumbs with synthetic touch events. It
 * then checks the static trim bounds in Var, the time labels, the clamped player position and the
 * controller's labels. Done keeps a new left bound, and Cancel undoes a new right bound.
 */
package com.evlalor.videomotionsticker.fragments;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.screens.VideoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evlalor.videomotionsticker.EditorFixture.bottomBar;
import static com.evlalor.videomotionsticker.EditorFixture.content;
import static com.evlalor.videomotionsticker.EditorFixture.idle;
import static com.evlalor.videomotionsticker.EditorFixture.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BottombarTrimVideoFragmentTest {
    private VideoEditorActivity activity;

    private View openTrimBar() {
        activity.findViewById(R.id.imb_fragment_bottom_tool__trim).performClick();
        idle();
        return ((ViewGroup) activity.findViewById(R.id.rll_fragment_bottombar_trim_video__rangevideo)).getChildAt(0);
    }

    /**
     * Drags a thumb from one fraction of the bar to another.
     */
    private static void drag(View bar, double from, double to) {
        // Maps fraction f to x = radius + f × (width − 2·radius). Example: a 720 px bar at density
        // 2 gives radius 24 and usable 672, so f = 0.2 lands at x = 158.4.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float usable = bar.getWidth() - 2 * radius;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        double[] at = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // All three events share one timestamp and the bar's vertical middle.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], (float) (radius + at[i] * usable), bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void draggingSetsTheTrimRangeAndDoneKeepsItCancelRestoresIt() {
        activity = openEditor(Uri.parse("file:///sdcard/trim.mp4"), 10000, 320, 240);
        View bar = openTrimBar();
        assertEquals("00:00", text(R.id.txv_fragment_bottombar_trim_video__min_time));
        drag(bar, 0, 0.2);
        idle();
        // 0.2 of 10000 ms gives 2000.
        assertEquals(2000, Var.sValue_Trim_Left);
        assertEquals("00:02", text(R.id.txv_fragment_bottombar_trim_video__min_time));
        // The playhead is clamped into the new range, and the controller starts there.
        assertEquals(2000, content(activity).getCurrentPosition());
        assertEquals("00:02", text(R.id.txv_video_controller__current));
        activity.findViewById(R.id.imb_fragment_bottombar_trim_video__done).performClick();
        idle();
        assertTrue(bottomBar(activity) instanceof BottomToolFragment);
        assertEquals(2000, Var.sValue_Trim_Left);

        bar = openTrimBar();
        // Dragging from the right end to the middle gives 10000 × 0.5 = 5000. The check runs
        // without idling, so the bound is set during dispatch.
        drag(bar, 1, 0.5);
        assertEquals(5000, Var.sValue_Trim_Right);
        assertEquals("00:05", text(R.id.txv_video_controller__end));
        activity.findViewById(R.id.imb_fragment_bottombar_trim_video__cancel).performClick();
        idle();
        // The left bound keeps the value kept by Done, and the right bound returns to the full
        // 10000.
        assertEquals(2000, Var.sValue_Trim_Left);
        assertEquals(10000, Var.sValue_Trim_Right);
        assertEquals("00:10", text(R.id.txv_video_controller__end));
    }
}
