/*
 * Callback pair for a sticker view that is deleted or touched; each method receives that sticker.
 */
package com.evlalor.videomotionsticker.callbacks;

import com.evlalor.videomotionsticker.widgets.others.StickerView.MultiTouchViewSticker;

public interface CustomImgCallback {
    void delSticker(MultiTouchViewSticker imgSticker);
    void onStickerTouch(MultiTouchViewSticker imgSticker);
}
