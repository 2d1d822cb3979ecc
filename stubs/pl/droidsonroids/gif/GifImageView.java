/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif): the served library decodes GIFs in
 * native code built for Android devices only, which does not load on the JVM under Robolectric.
 * This one shows the GIF's first frame, decoded by the platform's BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
