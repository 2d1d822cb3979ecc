/*
 * Static helpers that open VideoEditorActivity under Robolectric and look up its fragments.
 * openEditor clears static sticker state left by earlier runs and registers the Uri's duration
 * with ShadowMediaPlayer. It also installs a create listener that writes the video size into each
 * new player's shadow. Both have to be in place before the activity is built. It then waits for
 * the sticker pager, hands the content fragment a surface, and idles the main looper.
 */
package com.evlalor.videomotionsticker;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;

import com.evlalor.videomotionsticker.fragments.BottombarTrimStickerFragment;
import com.evlalor.videomotionsticker.fragments.ContentVideoFragment;
import com.evlalor.videomotionsticker.screens.VideoEditorActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor on a video as the phone would: the media player knows the video, and the
 * TextureView gets its surface.
 */
public final class EditorFixture {
    public static VideoEditorActivity openEditor(Uri uri, int durationMs, final int videoWidth, final int videoHeight) {
        // A new process starts with no stickers.
        BottombarTrimStickerFragment.mListStickerModel.clear();
        BottombarTrimStickerFragment.sPos_Selected = -1;
        BottombarTrimStickerFragment.mListStickerDefault = null;
        // The second argument is the preparation delay, so prepare completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The listener is static, so it also applies to every player created later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, new Intent().setData(uri)).setup().get();
        // The sticker pager is built by an AsyncTask on a real thread.
        waitUntil(() -> activity.findViewById(R.id.vpg_list_sticker) != null);
        // Called directly because no real surface is ever created; the 320×240 size is passed
        // whatever the video's size.
        content(activity).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        idle();
        return activity;
    }

    public static ContentVideoFragment content(VideoEditorActivity activity) {
        return (ContentVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frl_activity_video_editor__content);
    }

    public static Object bottomBar(VideoEditorActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frl_activity_video_editor__bottombar);
    }

    /**
     * Runs the main looper until the condition holds, for 30 s at most.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // Idles once first, so a condition that pending tasks make true is met without sleeping.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Runs every main-looper task that is due now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
