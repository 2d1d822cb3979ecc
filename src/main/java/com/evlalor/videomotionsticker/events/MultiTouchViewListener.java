package com.evlalor.videomotionsticker.events;

import android.view.MotionEvent;
import android.view.View;

import com.evlalor.videomotionsticker.models.StickerModel;

/**
 * Moves a sticker with one finger, scales and rotates it with two, and keeps every change in the
 * StickerModel that is the view's tag: left/top of the scaled box in the parent's pixels, scale,
 * and rotation in degrees clockwise, as the render reads them. A touch down selects the sticker.
 */
public class MultiTouchViewListener implements View.OnTouchListener {
    private final View mView;
    private CommunicatorTouch mCommunicatorTouch;
    private boolean isTouch = true;
    private float mLastX;
    private float mLastY;
    private float mStartDistance;
    private float mStartAngle;
    private float mStartScale;
    private float mStartRotation;
    private boolean isPinching;

    public MultiTouchViewListener(View view) {
        mView = view;
    }

    public void setOnViewTouchLisener(CommunicatorTouch communicatorTouch) {
        mCommunicatorTouch = communicatorTouch;
    }

    /**
     * false: touches are ignored and go on to the views below.
     */
    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isTouch) {
            return false;
        }
        // The same touch in the parent's coordinates, which the sticker's own moves leave alone.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(mView.getMatrix());
        switch (parentEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = parentEvent.getX();
                mLastY = parentEvent.getY();
                isPinching = false;
                if (mCommunicatorTouch != null) {
                    mCommunicatorTouch.StickerTouch();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (parentEvent.getPointerCount() == 2) {
                    mStartDistance = distance(parentEvent);
                    mStartAngle = angle(parentEvent);
                    mStartScale = mView.getScaleX();
                    mStartRotation = mView.getRotation();
                    isPinching = mStartDistance > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPinching && parentEvent.getPointerCount() >= 2) {
                    float scale = mStartScale * distance(parentEvent) / mStartDistance;
                    mView.setScaleX(scale);
                    mView.setScaleY(scale);
                    mView.setRotation(mStartRotation + angle(parentEvent) - mStartAngle);
                } else if (!isPinching) {
                    mView.setTranslationX(mView.getTranslationX() + parentEvent.getX() - mLastX);
                    mView.setTranslationY(mView.getTranslationY() + parentEvent.getY() - mLastY);
                    mLastX = parentEvent.getX();
                    mLastY = parentEvent.getY();
                }
                updateModel();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the sticker drags it on from where it is.
                int left = parentEvent.getActionIndex() == 0 ? 1 : 0;
                mLastX = parentEvent.getX(left);
                mLastY = parentEvent.getY(left);
                isPinching = false;
                break;
        }
        parentEvent.recycle();
        return true;
    }

    /**
     * The model's box is the view scaled about its centre, so left = translation + width / 2 -
     * the model's width * scale / 2.
     */
    private void updateModel() {
        StickerModel stickerModel = (StickerModel) mView.getTag();
        float scale = mView.getScaleX();
        stickerModel.setScale(scale);
        stickerModel.setRotate(mView.getRotation());
        stickerModel.setLeft(mView.getTranslationX() + mView.getWidth() / 2f - stickerModel.getWidth() * scale / 2f);
        stickerModel.setTop(mView.getTranslationY() + mView.getHeight() / 2f - stickerModel.getHeight() * scale / 2f);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface CommunicatorTouch {
        void StickerTouch();
    }
}
