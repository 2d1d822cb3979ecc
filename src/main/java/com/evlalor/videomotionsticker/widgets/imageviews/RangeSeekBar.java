/*
 * Draws and drives a two-thumb range picker, built in code from its two bounds. Values that are
 * set or read pass through valueToNormalized and normalizedToValue, and x positions pass through
 * normalizedToScreen and screenToNormalized. onDraw paints from the two fractions. onTouchEvent
 * picks a thumb on down, then trackTouch moves it and reports both values to the listener on each
 * down and move, never on release.
 */
package com.evlalor.videomotionsticker.widgets.imageviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range [min, max] within [absolute min, absolute max].
 * Values are kept as fractions of the whole range, 0 to 1, and handed out in the bar's own
 * number type.
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int COLOR_LINE = 0xFF90A4AE;
    private static final int COLOR_RANGE = 0xFF29B6F6;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_PRESSED = 0xFFFFC107;

    /**
     * Kept only for its runtime type, which decides the number type handed back.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * Invariant: 0 ≤ normalizedMin ≤ normalizedMax ≤ 1, kept by every setter and by trackTouch.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * 12 dp in pixels; it also sets the inset of the bar's ends, the line width (a third of it)
     * and the default height (three times it).
     */
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int NONE = 0;
    private static final int MIN = 1;
    private static final int MAX = 2;
    /**
     * The thumb being dragged: MIN, MAX or NONE.
     */
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Places the min thumb, within the range and never past the max thumb.
     */
    public void setSelectedMinValue(T value) {
        // With the max thumb at 0.6, a value at 0.8 lands at 0.6; setters only ask for a redraw
        // and never tell the listener.
        normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
        invalidate();
    }

    /**
     * Places the max thumb, within the range and never before the min thumb.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
        invalidate();
    }

    double valueToNormalized(T value) {
        // A zero-width range maps every value to 0 rather than dividing by zero.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return clamp((value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin));
    }

    @SuppressWarnings("unchecked")
    T normalizedToValue(double normalized) {
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // Rounding matters for whole-number types: a range of 0 to 10 at 0.26 gives 2.6, which is
        // returned as Integer 3.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    /**
     * The x of a fraction on the bar, between the thumbs' radius from each end.
     */
    float normalizedToScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    double screenToNormalized(float x) {
        // This is the width left after both thumb insets; a view narrower than two radii, or not
        // yet laid out, maps every x to 0.
        float usable = getWidth() - 2 * thumbRadius;
        if (usable <= 0) {
            return 0d;
        }
        // Width 424 px with radius 12 px leaves 400 usable, so x 112 gives (112 - 12) / 400 =
        // 0.25.
        return clamp((x - thumbRadius) / usable);
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is three thumb radii, shrunk to fit an AT_MOST or EXACTLY limit; an EXACTLY size
        // larger than this is not taken up.
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // Width takes whatever the parent offers, or 200 px when it is unconstrained.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(COLOR_LINE);
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawLine(minX, centerY, maxX, centerY, paint);
        paint.setColor(pressedThumb == MIN ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    /**
     * A touch takes the nearer thumb and drags it; each move tells the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // The pixel distance from the touch to each thumb's centre decides which thumb is
                // taken, wherever on the bar the touch lands.
                float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
                float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
                // Thumbs on one spot: to the left the min thumb moves, to the right the max one.
                pressedThumb = toMin < toMax || (toMin == toMax && x < normalizedToScreen(normalizedMin)) ? MIN : MAX;
                // Stops a scrolling parent from taking the drag away partway through.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The down itself already moves the thumb to the touch and tells the listener.
                trackTouch(x);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release only redraws the thumb as unpressed; the values stay where the last move
                // left them.
                pressedThumb = NONE;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * With no thumb pressed, the move is dropped without a redraw. Otherwise the thumb is held on
     * its own side of the other, so dragging min to 0.7 with max at 0.5 leaves both at 0.5.
     */
    private void trackTouch(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == MIN) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else if (pressedThumb == MAX) {
            normalizedMax = Math.max(normalized, normalizedMin);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
