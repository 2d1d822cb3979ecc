/*
 * Tests RangeSeekBar's mapping between values, fractions of the range and screen x, the clamping
 * of selected values, and dragging its thumbs with single-pointer events.
 */
package com.evlalor.videomotionsticker.widgets.imageviews;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private static void touch(RangeSeekBar<?> bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One pointer at y = 10, inside the 36 px bar.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void valuesMapToThumbPositionsAndBackWithinTheRange() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(1000, 2000, RuntimeEnvironment.getApplication());
        // 12 px thumbs at mdpi leave 200 px between the ends.
        bar.layout(0, 0, 224, 36);
        // 1250 is a quarter of the way from 1000 to 2000.
        assertEquals(0.25, bar.valueToNormalized(1250), 1e-9);
        // 12 px thumb offset plus 0.25 of the 200 px track gives 62.
        assertEquals(62f, bar.normalizedToScreen(0.25), 1e-3);
        assertEquals(0.25, bar.screenToNormalized(62f), 1e-9);
        assertEquals(Integer.valueOf(1250), bar.normalizedToValue(0.25));
        // Positions before the start or past the end clamp to 0 and 1.
        assertEquals(0.0, bar.screenToNormalized(-40f), 0);
        assertEquals(1.0, bar.screenToNormalized(500f), 0);

        // Values outside 1000..2000 are clamped to the ends.
        bar.setSelectedMaxValue(5000);
        bar.setSelectedMinValue(0);
        assertEquals(Integer.valueOf(1000), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(2000), bar.getSelectedMaxValue());
        bar.setSelectedMaxValue(1400);
        // A min above the selected max is held at that max: 1800 becomes 1400.
        bar.setSelectedMinValue(1800);
        assertEquals(Integer.valueOf(1400), bar.getSelectedMinValue());
    }

    @Test
    public void draggingMovesTheNearerThumbAndStopsAtTheOther() {
        RangeSeekBar<Long> bar = new RangeSeekBar<>(0L, 1000L, RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 224, 36);
        final List<Object> changes = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> changes.add(min + ".." + max));
        // x = 200 is nearer the max thumb at 212 than the min thumb at 12, so the max thumb moves.
        // At 112 it is (112 - 12) / 200 = 0.5, giving 500.
        touch(bar, MotionEvent.ACTION_DOWN, 200f);
        touch(bar, MotionEvent.ACTION_MOVE, 112f);
        touch(bar, MotionEvent.ACTION_UP, 112f);
        assertEquals("0..500", changes.get(changes.size() - 1));

        touch(bar, MotionEvent.ACTION_DOWN, 20f);
        // DOWN at 20 takes the min thumb; dragging it past the max thumb at 500 stops it there.
        touch(bar, MotionEvent.ACTION_MOVE, 190f);
        assertEquals(Long.valueOf(500), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(500), bar.getSelectedMaxValue());
    }
}
