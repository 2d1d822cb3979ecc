/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif): the served library decodes GIFs in
 * native code built for Android devices only, which does not load on the JVM under Robolectric.
 * This one shows the GIF's first frame, decoded by the platform's BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(AssetFileDescriptor afd) throws IOException {
        super(firstFrame(afd));
    }

    private static Bitmap firstFrame(AssetFileDescriptor afd) throws IOException {
        try (InputStream in = afd.createInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            return bitmap;
        }
    }
}
