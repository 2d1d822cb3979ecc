/*
 * Serializable holder of one sticker's fields; no setter checks its value, so callers keep the
 * values consistent.
 */
package com.evlalor.videomotionsticker.models;

import java.io.Serializable;

/**
 * One sticker: its GIF in the assets (path, thumb), the copy that ffmpeg reads (sdCard), its time
 * on the video in ms, and its place on the sticker layer: left/top of the scaled box in pixels,
 * width/height unscaled, scale factor and rotation in degrees clockwise.
 */
public class StickerModel implements Serializable {
    private String path;
    private String thumb;
    private String sdCard;
    /**
     * Times are in ms, and nothing here keeps startTime at or below finishTime.
     */
    private int startTime;
    private int finishTime;
    /**
     * Unscaled size, which MultiTouchViewListener multiplies by scale to place the box.
     */
    private int width;
    private int height;
    /**
     * Left edge of the scaled box, so it moves when scale changes even if the sticker's centre
     * does not.
     */
    private float left;
    private float top;
    /**
     * Starts at 1 so a new sticker is drawn at its own size; a default of 0 would shrink it to
     * nothing.
     */
    private float scale = 1;
    private float rotate;

    public StickerModel() {
    }

    /**
     * Copies each field one by one, so changing the copy's place, scale or time leaves the
     * original as it was; the strings are shared references, and Java strings cannot change.
     */
    public StickerModel(StickerModel other) {
        path = other.path;
        thumb = other.thumb;
        sdCard = other.sdCard;
        startTime = other.startTime;
        finishTime = other.finishTime;
        width = other.width;
        height = other.height;
        left = other.left;
        top = other.top;
        scale = other.scale;
        rotate = other.rotate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSdCard() {
        return sdCard;
    }

    public void setSdCard(String sdCard) {
        this.sdCard = sdCard;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(int finishTime) {
        this.finishTime = finishTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
