package com.evlalor.videomotionsticker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {
    /**
     * The image at the asset path as a drawable, or null when it cannot be read.
     */
    public static Drawable convertAssetImageToDrawable(Context context, String assetPath) {
        try (InputStream inputStream = context.getAssets().open(assetPath)) {
            return Drawable.createFromStream(inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
