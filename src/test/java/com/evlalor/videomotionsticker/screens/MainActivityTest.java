/*
 * Robolectric tests of the home screen. They cover its three buttons appearing animated, and the
 * gallery and camera buttons starting a request for a result and opening the editor on the
 * returned Uri. They also check the back button's rate prompt, whose yes stores 1 under "check" in
 * the "FirtInstall" preferences.
 */
package com.evlalor.videomotionsticker.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evlalor.videomotionsticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its buttons are
        // clickable.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void startsOnHomeScreenWithItsThreeButtonsAnimatedIn() {
        // Only create() runs, so the animations are checked as onCreate leaves them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        for (int id : new int[]{R.id.btn_activity_main__pick_video, R.id.btn_activity_main__take_video, R.id.btn_activity_main__rate}) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getAnimation() != null);
        }
        // The ad SDK's finish callback tracks the view.
        assertTrue(ShadowLog.getLogsForTag("GATracker").get(0).msg.endsWith("MainActivity"));
    }

    @Test
    public void galleryAndCameraResultsOpenTheEditorOnTheirUri() {
        int[] buttons = {R.id.btn_activity_main__pick_video, R.id.btn_activity_main__take_video};
        // Request codes matching buttons by index: 3 for the gallery pick, 4 for the camera.
        int[] codes = {3, 4};
        for (int i = 0; i < 2; i++) {
            // A fresh activity each time, so each has one request to read back.
            MainActivity activity = start();
            activity.findViewById(buttons[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(codes[i], forResult.requestCode);
            Intent request = forResult.intent;
            assertEquals(i == 0 ? Intent.ACTION_OPEN_DOCUMENT : android.provider.MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
            Uri uri = Uri.parse("file:///sdcard/video" + i + ".mp4");
            // Feeding RESULT_OK with a data Uri back to the activity should make it start the
            // editor carrying that Uri.
            shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, new Intent().setData(uri));
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(uri, editor.getData());
        }
    }

    @Test
    public void backShowsRatePromptThenYesStoresCheckAndOpensMarket() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the button posted run before the preference and intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSharedPreferences("FirtInstall", Context.MODE_PRIVATE).getInt("check", 0));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());

        // After the yes answer, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterOnTheRatePromptEndsTheActivityAndStoresNothing() {
        MainActivity activity = start();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button finishes the activity and leaves "check" at its default 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getSharedPreferences("FirtInstall", Context.MODE_PRIVATE).getInt("check", 0));
    }
}
