/*
 * Robolectric tests that drive the editor's sticker tools through its real views. Each test opens
 * the editor on a 6000 ms, 320x240 clip and enters the sticker panel, then adds stickers through
 * the emoji bar and sticker grid. They check the new child on the sticker layer, the StickerModel
 * in its tag, the rows of the trim-sticker bar, and the static lists the fragments share. Touches
 * are hand-built MotionEvents sent to the layer or to the time bar. Var.sValue_Trim_Left and
 * BottombarTrimStickerFragment.mListStickerModel are static, so their values reach past one
 * activity.
 */
package com.evlalor.videomotionsticker.fragments;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.models.StickerModel;
import com.evlalor.videomotionsticker.screens.VideoEditorActivity;
import com.evlalor.videomotionsticker.widgets.others.StickerView.MultiTouchViewSticker;
import com.evlalor.videomotionsticker.widgets.viewpagers.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.evlalor.videomotionsticker.EditorFixture.bottomBar;
import static com.evlalor.videomotionsticker.EditorFixture.content;
import static com.evlalor.videomotionsticker.EditorFixture.idle;
import static com.evlalor.videomotionsticker.EditorFixture.openEditor;
import static com.evlalor.videomotionsticker.EditorFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private VideoEditorActivity activity;
    /**
     * The frame the stickers are added to; addSticker takes the newest sticker as its last child,
     * and the tests count its children to check removals.
     */
    private ViewGroup layer;

    @Before
    public void open() {
        activity = openEditor(Uri.parse("file:///sdcard/stickers.mp4"), 6000, 320, 240);
        layer = activity.findViewById(R.id.frl_fragment_content_video__add_sticker);
        // Each test starts on the trim-sticker bar, which the sticker tool button opens.
        activity.findViewById(R.id.imb_fragment_bottom_tool__sticker).performClick();
        idle();
    }

    /**
     * Sticker button, a category in the emoji bar, then a sticker of that page.
     */
    private MultiTouchViewSticker addSticker(int category, int index) {
        activity.findViewById(R.id.btn_fragment_bottombar_trim_sticker__sticker).performClick();
        idle();
        ViewGroup titles = activity.findViewById(R.id.lnl_fragment_bottombar_emoji__item);
        // The emoji bar has three category titles, so category must be 0, 1 or 2.
        assertEquals(3, titles.getChildCount());
        titles.getChildAt(category).performClick();
        idle();
        CustomViewPager pager = activity.findViewById(R.id.vpg_list_sticker);
        assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
        // Clicking a title turns the pager to the page of the same index, and shows the pager's
        // parent.
        assertEquals(category, pager.getCurrentItem());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The manager may hold a ListStickerFragment for several pages, so the one whose
            // "position" argument equals the category is picked. Its grid gets the click with no
            // item view, using index as both position and id.
            if (fragment instanceof ListStickerFragment && fragment.getArguments().getInt("position") == category) {
                GridView grid = fragment.getView().findViewById(R.id.grv_fragment_list_sticker);
                grid.performItemClick(null, index, index);
            }
        }
        idle();
        // The picked sticker is appended, so it is the layer's last child.
        return (MultiTouchViewSticker) layer.getChildAt(layer.getChildCount() - 1);
    }

    private static StickerModel model(View sticker) {
        // Each sticker view carries its StickerModel as the view tag.
        return (StickerModel) sticker.getTag();
    }

    private View row(int i) {
        // Row i of the thumbnail strip; getChildAt gives null past the last row, which the remove
        // test relies on.
        return ((ViewGroup) activity.findViewById(R.id.lnl_fragment_bottombar_trim_sticker__item)).getChildAt(i);
    }

    /**
     * Sends one event with a pointer for each point, with ids 0, 1 and so on in the given order.
     * For a second finger going down, the caller puts the pointer index into the action.
     */
    private static void touch(View target, int action, float[]... points) {
        int count = points.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with precision 1 and all other fields 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPickedStickerIsAddedCentredSelectedAndTimedToTheTrimRange() {
        // The new sticker should start at the trim start; its finish of 6000 is the clip length
        // passed to openEditor.
        Var.sValue_Trim_Left = 1000;
        MultiTouchViewSticker sticker = addSticker(1, 2);
        // Category 1 is the comic page, and index 2 gives the third file, comic03.
        assertEquals("sticker/comic/comic03.gif", model(sticker).getPath());
        // The sticker is centred in the layer: half the layer minus half the model. The 0.5
        // tolerance absorbs the integer division.
        assertEquals(layer.getWidth() / 2 - model(sticker).getWidth() / 2, sticker.getTranslationX(), 0.5f);
        assertEquals(layer.getHeight() / 2 - model(sticker).getHeight() / 2, sticker.getTranslationY(), 0.5f);
        // A background on this inner layout marks the sticker as selected; the tap test sees it
        // null after deselecting.
        assertNotNull(sticker.findViewById(R.id.layout_customimg_rl_text).getBackground());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imb_video_controller__remove).getVisibility());
        assertTrue(bottomBar(activity) instanceof BottombarTrimStickerFragment);
        // The new sticker's row, the only one, shows its selected mark.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_item_hsv_thumb__selected).getVisibility());
        assertEquals(1000, model(sticker).getStartTime());
        assertEquals(6000, model(sticker).getFinishTime());
    }

    @Test
    public void theTimeBarTimesOnlyTheSelectedStickerAndCancelRemovesNewStickers() {
        MultiTouchViewSticker first = addSticker(0, 0);
        // Apply keeps the first sticker, so the cancel below treats only the second as new.
        activity.findViewById(R.id.btn_fragment_bottombar_trim_sticker__apply).performClick();
        idle();
        activity.findViewById(R.id.imb_fragment_bottom_tool__sticker).performClick();
        idle();
        MultiTouchViewSticker second = addSticker(2, 4);
        // Selecting row 0 points the time bar at the first sticker only.
        row(0).performClick();
        View bar = ((ViewGroup) activity.findViewById(R.id.rll_fragment_bottombar_trim_sticker__rangevideo)).getChildAt(0);
        // The thumb's half width, 12 dp, in pixels. The left thumb's centre sits this far from the
        // bar's edge, and the free track between the thumb centres is the width minus two of
        // these.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands on the left thumb and the later events move it to the middle of the
            // track. That is 0.5 of the 6000 ms clip, so the start becomes 3000.
            float x = action == MotionEvent.ACTION_DOWN ? radius : radius + (bar.getWidth() - 2 * radius) / 2;
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(3000, model(first).getStartTime());
        // The second sticker, not selected, keeps its start of 0.
        assertEquals(0, model(second).getStartTime());

        // Cancel with the newest sticker selected.
        row(1).performClick();
        activity.findViewById(R.id.btn_fragment_bottombar_trim_sticker__cancel).performClick();
        idle();
        // Cancel removes only the sticker added since the last apply.
        assertEquals(1, layer.getChildCount());
        assertSame(first, layer.getChildAt(0));
        assertEquals(1, BottombarTrimStickerFragment.mListStickerModel.size());

        // Back on the tool bar the stickers take no touches.
        float x = first.getTranslationX();
        touch(layer, MotionEvent.ACTION_DOWN, new float[]{x + 10, first.getTranslationY() + 10});
        touch(layer, MotionEvent.ACTION_MOVE, new float[]{x + 40, first.getTranslationY() + 10});
        assertEquals(x, first.getTranslationX(), 0);

        activity.findViewById(R.id.imb_fragment_bottom_tool__sticker).performClick();
        idle();
        // Reopening the panel lists only the surviving sticker.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lnl_fragment_bottombar_trim_sticker__item)).getChildCount());
    }

    @Test
    public void dragMovesAndTwoFingersScaleAndRotateTheModelAsShown() {
        MultiTouchViewSticker sticker = addSticker(0, 1);
        StickerModel model = model(sticker);
        float left = model.getLeft();
        float top = model.getTop();
        // The sticker's centre on the layer: translation plus half its size.
        float cx = sticker.getTranslationX() + sticker.getWidth() / 2f;
        float cy = sticker.getTranslationY() + sticker.getHeight() / 2f;
        touch(layer, MotionEvent.ACTION_DOWN, new float[]{cx, cy});
        touch(layer, MotionEvent.ACTION_MOVE, new float[]{cx + 30, cy + 20});
        touch(layer, MotionEvent.ACTION_UP, new float[]{cx + 30, cy + 20});
        // A one-finger drag of (30, 20) moves the model's left and top by the same amount.
        assertEquals(left + 30, model.getLeft(), 0.01f);
        assertEquals(top + 20, model.getTop(), 0.01f);

        // The centre moved with the drag, so the two-finger gesture is centred on the sticker.
        cx += 30;
        cy += 20;
        touch(layer, MotionEvent.ACTION_DOWN, new float[]{cx - 20, cy});
        // The second finger goes down as pointer index 1, giving two fingers 40 px apart
        // horizontally.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{cx - 20, cy}, new float[]{cx + 20, cy});
        // The fingers end 80 px apart vertically: the distance doubles and the line turns from
        // horizontal to vertical, hence scale 2 and rotation 90.
        touch(layer, MotionEvent.ACTION_MOVE, new float[]{cx, cy - 40}, new float[]{cx, cy + 40});
        assertEquals(2f, model.getScale(), 0.01f);
        assertEquals(90f, model.getRotate(), 0.01f);
        // The scaled box keeps its centre where the sticker's centre is on the screen.
        assertEquals(cx - model.getWidth(), model.getLeft(), 0.01f);
        assertEquals(cy - model.getHeight(), model.getTop(), 0.01f);
    }

    @Test
    public void aTapSelectsTheStickerAndRemoveTakesItEverywhere() {
        MultiTouchViewSticker sticker = addSticker(0, 3);
        // A tap at (2, 2), in the layer's corner away from the centred sticker, deselects it and
        // hides the remove button.
        touch(layer, MotionEvent.ACTION_DOWN, new float[]{2, 2});
        assertNull(sticker.findViewById(R.id.layout_customimg_rl_text).getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.imb_video_controller__remove).getVisibility());

        float cx = sticker.getTranslationX() + sticker.getWidth() / 2f;
        float cy = sticker.getTranslationY() + sticker.getHeight() / 2f;
        // A tap on the sticker's centre selects it again.
        touch(layer, MotionEvent.ACTION_DOWN, new float[]{cx, cy});
        assertNotNull(sticker.findViewById(R.id.layout_customimg_rl_text).getBackground());
        MultiTouchViewSticker other = addSticker(1, 0);
        // Row 0 is still the first sticker, so remove deletes that one from the layer and from the
        // model list.
        row(0).performClick();
        activity.findViewById(R.id.imb_video_controller__remove).performClick();
        assertEquals(1, layer.getChildCount());
        assertEquals(1, BottombarTrimStickerFragment.mListStickerModel.size());
        // The other sticker's row is now the first, and a click on it selects that sticker.
        row(0).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_item_hsv_thumb__selected).getVisibility());
        assertNotNull(other.findViewById(R.id.layout_customimg_rl_text).getBackground());
        // The sticker's own delete takes it from the layer, the bar and the render list.
        other.onClick(other);
        assertEquals(0, layer.getChildCount());
        // With the strip empty, getChildAt(0) is null.
        assertNull(row(0));
        assertTrue(BottombarTrimStickerFragment.mListStickerModel.isEmpty());
        // The content fragment's private sticker list is read by reflection, since it has no
        // getter here.
        assertTrue(((List<?>) ReflectionHelpers.getField(content(activity), "mListMultiTouchViewSticker")).isEmpty());
    }

    @Test
    public void playingShowsAStickerOnlyWithinItsTimeBothEndsIncluded() {
        final MultiTouchViewSticker sticker = addSticker(1, 0);
        model(sticker).setStartTime(1000);
        model(sticker).setFinishTime(2000);
        // One millisecond on each side of 1000 and 2000 checks that both ends count as inside.
        long[] positions = {999, 1000, 2000, 2001};
        final int[] expected = {View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < positions.length; i++) {
            final int visibility = expected[i];
            // The opposite state first, so that only this position's own task ends the wait.
            sticker.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            // The visibility change comes later, not within this call, so the loop waits for it.
            content(activity).playingVideo(positions[i]);
            waitUntil(() -> sticker.getVisibility() == visibility);
        }
    }
}
