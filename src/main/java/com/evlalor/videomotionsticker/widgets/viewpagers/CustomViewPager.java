/*
 * Extends ViewPager with a switch that turns off swiping, plus a rule for one page. When
 * setCurrent has stored 2, a drag whose finger has moved left of where it went down is never
 * intercepted, so the child under it keeps the gesture.
 */
package com.evlalor.videomotionsticker.widgets.viewpagers;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private PointF start = new PointF();
    private boolean enabled = true;
    private int position;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * When paging is disabled, the event is reported as unhandled instead of scrolling the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (position == 2) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the down point so that later moves on page 2 can measure horizontal
                    // travel. The point is only updated while on that page.
                    start.set(ev.getX(), ev.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - start.x;
                    if (dx < 0) {
                        // Rightward drags go to the pager's own check below, while paging is enabled.
                        return false;
                    } else return enabled && super.onInterceptTouchEvent(ev);
            }
        }

        return enabled && super.onInterceptTouchEvent(ev);

    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCurrent(int position) {
        this.position = position;
    }
}
