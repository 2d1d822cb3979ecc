/*
 * Adds a setter overload that takes its own listener type, which receives the bar typed as
 * RangeStickerSeekBar; range, drawing and touch all come from RangeSeekBar.
 */
package com.evlalor.videomotionsticker.widgets.imageviews;

import android.content.Context;

/**
 * The range bar of a sticker's time, whose listener is told which sticker bar moved.
 */
public class RangeStickerSeekBar<T extends Number> extends RangeSeekBar<T> {

    public RangeStickerSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(absoluteMinValue, absoluteMaxValue, context);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        super.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<T>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue) {
                // Each change the base class reports is forwarded with this bar in place of the
                // base-typed one; the base class holds only this adapter, never the caller's
                // listener.
                listener.onRangeSeekBarValuesChanged(RangeStickerSeekBar.this, minValue, maxValue);
            }
        });
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeStickerSeekBar<?> bar, T minValue, T maxValue);
    }
}
