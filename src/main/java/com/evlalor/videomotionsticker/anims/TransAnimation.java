/*
 * Loads an animation resource by its id and starts it on the given view at once.
 */
package com.evlalor.videomotionsticker.anims;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class TransAnimation {
    public static void setAnim(Context context, View view, int resourseId){
        Animation transfer = AnimationUtils.loadAnimation(context,resourseId);
        view.startAnimation(transfer);
    }
}
