/*
 * Builds a sticker view by inflating a layout that holds an image slot inside a bordered frame,
 * plays a GIF asset in that slot, and passes touch and click events on to a CustomImgCallback.
 * Call setOnImgTouchListener before disableTouch, onClick or StickerTouch, because it stores the
 * callback and creates the MultiTouchViewListener that those methods use. Until then, those fields
 * are null. hideFrame switches the border drawable on and off, so the sticker can be shown without
 * its frame.
 */
package com.evlalor.videomotionsticker.widgets.others.StickerView;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.callbacks.CustomImgCallback;
import com.evlalor.videomotionsticker.events.MultiTouchViewListener;
import com.evlalor.videomotionsticker.models.StickerModel;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MultiTouchViewSticker extends RelativeLayout implements MultiTouchViewListener.CommunicatorTouch, View.OnClickListener {

    public ImageView layoutCustomimgImgSrc;
    private LinearLayout layout_customimg_rl_text;
    private MultiTouchViewListener touch;
    private StickerModel mSticker;
    private CustomImgCallback mCustomImgCallback;
    private Context mContext;
    private Paint mBorderPaint;

    /**
     * Stores the model and also sets it as the view tag, so code that holds only the View can get
     * the StickerModel back. The AttributeSet constructors leave mSticker null.
     */
    public MultiTouchViewSticker(Context context, StickerModel sticker) {
        super(context);
        mSticker = sticker;
        setTag(sticker);
        initBorderPaint(context);
    }

    public MultiTouchViewSticker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTouchViewSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBorderPaint(context);
    }


    /**
     * Every constructor ends here. It inflates the layout with this view as an attached parent,
     * then caches the image and frame views, so the frame starts with its border shown.
     */
    private void initBorderPaint(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.partial_multitouchviewsticker, this, true);

        layoutCustomimgImgSrc = findViewById(R.id.layout_customimg_img_src);
        layout_customimg_rl_text = findViewById(R.id.layout_customimg_rl_text);

        layout_customimg_rl_text.setBackgroundResource(R.drawable.bg_layout_border);

        invalidate();
    }

    /**
     * Opens the asset by file descriptor and wraps it in an animated GifDrawable. If opening
     * fails, the exception is only printed and null is set, which clears any earlier image.
     */
    public void setImageAssets(String assetName) {
        GifDrawable d = null;

        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(assetName);
            d = new GifDrawable(afd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        layoutCustomimgImgSrc.setImageDrawable(d);
    }

    @Override
    public void onClick(View v) {
        mCustomImgCallback.delSticker(this);
    }


    /**
     * Passing true sets resource 0, which removes the border. Passing false restores the same
     * border drawable that the constructor applied.
     */
    public void hideFrame(boolean ishideall) {//hide layout
        if (ishideall) {
            layout_customimg_rl_text.setBackgroundResource(0);
        } else {
            layout_customimg_rl_text.setBackgroundResource(R.drawable.bg_layout_border);
        }
    }

    /**
     * Inverts the flag, because the listener stores whether touch is allowed, not whether it is
     * disabled.
     */
    public void disableTouch(boolean disable) {
        touch.setIsTouch(!disable);
    }

    /**
     * Creates one MultiTouchViewListener and uses it both as this view's touch listener and,
     * through setOnViewTouchLisener, as the source of StickerTouch calls back into this view.
     * Calling this again replaces both the listener and the callback.
     */
    public void setOnImgTouchListener(CustomImgCallback customImgCallback) {
        this.mCustomImgCallback = customImgCallback;
        this.touch = new MultiTouchViewListener(this);
        this.setOnTouchListener(touch);
        this.touch.setOnViewTouchLisener(this);
    }

    @Override
    public void StickerTouch() {
        mCustomImgCallback.onStickerTouch(this);
    }


}
