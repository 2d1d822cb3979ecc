/*
 * Home screen where the user either picks a video or records one, then hands its Uri to
 * VideoEditorActivity. setContentView in onCreate triggers onContentChanged, which binds the three
 * buttons before setAnimation uses them. onCreate also registers the ad-library listeners and
 * starts that library. Each button launches a picker or camera intent with a request code, and
 * onActivityResult stores the returned Uri and opens the editor. On the back key the user is asked
 * to rate the app until they accept, which is tracked in SharedPreferences.
 */
package com.evlalor.videomotionsticker.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iview.gidbee.GidNew;
import com.iview.gidbee.GidStart;
import com.iview.gidbee.ads.SmartBanner;
import com.iview.gidbee.helper.BannerAdsListener;
import com.iview.gidbee.helper.CleanLoadListener;
import com.iview.gidbee.helper.GATracker;
import com.iview.gidbee.helper.Notif;
import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.anims.TransAnimation;
import com.evlalor.videomotionsticker.configs.Constant;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnActivityMainPickVideo;
    private ImageView btnActivityMainTakeVideo;
    private ImageView btnActivityMainRate;
    /**
     * Last Uri returned by the picker or the camera. It is static, so every instance shares it and
     * it stays set after this activity is gone.
     */
    public static Uri mVideoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**
         * set up ads
         */
        CleanLoadListener cleanLoadListener = new CleanLoadListener() {
            // The banner is created and loaded, and the view tracked, only inside this callback,
            // so none of that happens until this listener's finish callback runs.
            @Override
            public void OnFinishedListener() {

                SmartBanner smartBanner = new SmartBanner(MainActivity.this);
                smartBanner.loadAds();
                GATracker.trackAppView(MainActivity.this);
            }

            @Override
            public void OnFinishedExcuteListener() {

            }

            @Override
            public void OnErrorListener() {

            }

            @Override
            public void OnResume() {

            }
        };
        // Both listeners are registered before GidNew.start below, so they are already in place
        // when it begins.
        GidStart.setCleanLoadListener(cleanLoadListener);
        GidStart.setBannerAdsListener(new BannerAdsListener() {
            @Override
            public void OnOpendListener() {
            }

            @Override
            public void OnFailedListener(String s) {
            }

            @Override
            public void OnDismissListener() {
            }

            @Override
            public void OnLoadedListener() {
            }
        });
        GidNew.start(this);
        // Uses the button fields that onContentChanged set during setContentView. Called before
        // setContentView, it would pass null views.
        setAnimation();
    }

    /**
     * Runs when setContentView installs the layout, which binds the fields before the rest of
     * onCreate. If the content changes again, the views are looked up again and their listeners
     * reattached.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        btnActivityMainPickVideo = findViewById(R.id.btn_activity_main__pick_video);
        btnActivityMainTakeVideo = findViewById(R.id.btn_activity_main__take_video);
        btnActivityMainRate = findViewById(R.id.btn_activity_main__rate);

        btnActivityMainPickVideo.setOnClickListener(this);
        btnActivityMainTakeVideo.setOnClickListener(this);
        btnActivityMainRate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by reference against the bound buttons, so only those three views are routed.
        if (v == btnActivityMainPickVideo) {
            pickVideoFromGallery();
        } else if (v == btnActivityMainTakeVideo) {
            takeVideo();
        } else if (v == btnActivityMainRate) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so mVideoUri keeps its previous value and the editor is
        // not opened.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picked from gallery
                case Constant.KEY_REQUEST_VIDEO:
                    mVideoUri = data.getData();
                    startVideoEditor(mVideoUri);
                    break;
                // recorded with the camera
                case Constant.KEY_REQUEST_TAKEVIDEO:
                    mVideoUri = data.getData();
                    startVideoEditor(mVideoUri);
                    break;
                default:
                    break;
            }
        }
    }

    private void takeVideo() {
        // No EXTRA_OUTPUT is given, so the camera app saves the clip where it chooses and returns
        // its Uri in the result intent's data.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, Constant.KEY_REQUEST_TAKEVIDEO);
    }

    public void startVideoEditor(Uri uri) {
        Intent intent = new Intent(this, VideoEditorActivity.class);
        // The Uri travels as intent data, and VideoEditorActivity reads it back with
        // getIntent().getData().
        intent.setData(uri);
        startActivity(intent);
    }

    private void pickVideoFromGallery() {
        // Below KitKat the generic ACTION_GET_CONTENT picker is used. From KitKat on,
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists only documents that can be opened as
        // streams. Both branches share one request code, so onActivityResult treats them the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, Constant.KEY_REQUEST_VIDEO);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(intent, Constant.KEY_REQUEST_VIDEO);
        }
    }

    private void setAnimation() {
        TransAnimation.setAnim(this, btnActivityMainPickVideo, R.anim.anim_top_to_bottom);
        TransAnimation.setAnim(this, btnActivityMainTakeVideo, R.anim.anim_bottom_to_top);
        TransAnimation.setAnim(this, btnActivityMainRate, R.anim.anim_alpha_out2);
    }

    @Override
    public void onBackPressed() {
        // The "check" flag stays 0 until the user taps Yes. Tapping Later leaves it at 0, so the
        // dialog comes back on every later back press. super.onBackPressed() is never called here,
        // so the back key leads to the dialog or to Notif.showEndNotif instead.
        final SharedPreferences sharedPref = getSharedPreferences("FirtInstall", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        int checkFirst = sharedPref.getInt("check", 0);
        if (checkFirst == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please go to the Play Store and rate your 5 favorite apps");
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   Notif.showEndNotif(MainActivity.this);
                               }
                           }
            );
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putInt("check", 1);
                            // commit() writes the flag synchronously before the store is opened.
                            editor.commit();
                            rateMyApplication();
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Notif.showEndNotif(this);
        }
    }

    private void rateMyApplication(){

        // The package name is appended to a market: Uri. If no app handles that scheme, the
        // ActivityNotFoundException is caught and logged, and nothing else happens.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
