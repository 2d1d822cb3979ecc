/*
 * Plays one video from a content Uri on a TextureView, lets the user place, select and delete
 * animated stickers over it, and renders the trimmed result with ffmpeg. The MediaPlayer is built
 * only once the TextureView's surface exists. Its first prepare sets the controller's range and
 * the shared trim bounds in Var; after the surface is destroyed, later prepares restore the saved
 * position instead. Each MultiTouchViewSticker carries its StickerModel as its view tag, and the
 * list of sticker views drives playback visibility, selection, deletion and the export command.
 * Export copies sticker assets to cache, builds one space-separated ffmpeg command from the
 * models, and reports progress through a status-bar notification and a dialog.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.callbacks.CustomImgCallback;
import com.evlalor.videomotionsticker.configs.Constant;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.models.StickerModel;
import com.evlalor.videomotionsticker.utils.DateUtil;
import com.evlalor.videomotionsticker.utils.DeviceUtil;
import com.evlalor.videomotionsticker.utils.FileUtil;
import com.evlalor.videomotionsticker.utils.ToastUtil;
import com.evlalor.videomotionsticker.utils.logs.LogUtil;
import com.evlalor.videomotionsticker.widgets.imageviews.RangeSeekBar;
import com.evlalor.videomotionsticker.widgets.layouts.VideoControllerView;
import com.evlalor.videomotionsticker.widgets.layouts.VpgListSticker;
import com.evlalor.videomotionsticker.widgets.others.StickerView.MultiTouchViewSticker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the controller's MediaPlayerControl, so its play, pause, seek and position calls land on
 * the wrapper methods below. It is also the touch listener that addSticker hands to each sticker
 * view.
 */
public class ContentVideoFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, CustomImgCallback {
    private static final String TAG = "ContentVideoFragment";

    /**
     * Bundle key under which newInstance stores the video Uri and onCreate reads it back.
     */
    private static final String ARG_URI = "param1";

    /**
     * Source video, read by the player, the metadata retriever and FileUtil.getPath during export;
     * it stays null if the fragment was created without arguments.
     */
    private Uri mUriVideo;

    private VideoControllerView mController;

    /**
     * Recreated in initData each time the surface becomes available, and released when the surface
     * is destroyed.
     */
    private MediaPlayer player;
    /**
     * Wraps the TextureView's SurfaceTexture for the player and is released together with it.
     */
    private Surface mSurface;
    private TextureView videoSurface;
    private RelativeLayout videoSurfaceContainer;
    private RelativeLayout frlFragmentContentVideoAddSticker;
    /**
     * Playback position in milliseconds, captured when the surface is destroyed and restored by
     * resumePrepared.
     */
    private int mPosVideo;

    // tao list image sticker
    private List<MultiTouchViewSticker> mListMultiTouchViewSticker = new ArrayList<>();
    /**
     * The selected sticker, whose frame is shown and which removeSticker acts on; it is set by a
     * touch, by selection from a model, or when a sticker is added.
     */
    private MultiTouchViewSticker mCurrentMultiTouchViewSticker;
    private FrameLayout frlFragmentContentVideoController;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    // viewpager list sticker
    private FrameLayout frlFragmentContentVideoContainerSticker;
    private VpgListSticker mVpgListSticker;

    // flag buoc VideoContenFrangment onResume
    private boolean onResumeVideo;

    /**
     * Output pixels per on-screen view pixel, set in saveVideoNew before the command is built; it
     * turns sticker sizes and positions measured on screen into coordinates in the cropped output.
     */
    private float videoScaleWidth;
    private float videoScaleheight;

    /**
     * Destination path kept for the success handler, which opens it from the notification.
     */
    private String mOutputVideo;

    private FFmpeg ffmpeg;
    /**
     * One notification id shared by the progress, success and cancel calls, so each update
     * replaces the same status-bar entry.
     */
    private final int STATUS_BAR_NOTIFICATION = 1;
    /**
     * Replaced in onSuccess by the finish layout; onProgress edits the content view of whichever
     * builder is current.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationmanager;
    private ProgressDialog progressDialog;

    public ContentVideoFragment() {
    }

    /**
     * The Uri goes through fragment arguments, which the framework keeps across fragment
     * recreation, unlike constructor parameters.
     */
    public static ContentVideoFragment newInstance(Uri uri) {
        ContentVideoFragment fragment = new ContentVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mUriVideo stays null and initData passes null to setDataSource.
        if (getArguments() != null) {
            mUriVideo = getArguments().getParcelable(ARG_URI);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        // LoadSticker builds the sticker pager only in onPostExecute, so mVpgListSticker is null
        // until then; onItemStickerClicked checks for that.
        new LoadSticker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The binary load is requested here, before any export can run a command.
        loadFFMpegBinary();
    }

    public void initView(View view) {
        videoSurfaceContainer = view.findViewById(R.id.videoSurfaceContainer);

        videoSurface = view.findViewById(R.id.videoSurface);
        // Playback setup waits for onSurfaceTextureAvailable, because the player needs a Surface
        // built from this view's SurfaceTexture.
        videoSurface.setSurfaceTextureListener(this);

        frlFragmentContentVideoController = view.findViewById(R.id.frl_fragment_content_video__controller);
        frlFragmentContentVideoAddSticker = view.findViewById(R.id.frl_fragment_content_video__add_sticker);

        frlFragmentContentVideoContainerSticker = view.findViewById(R.id.frl_fragment_content_video__container_sticker);
    }

    /**
     * Builds a fresh player and controller for the current surface; errors from setDataSource are
     * only printed, leaving the player without a source.
     */
    public void initData() {
        player = new MediaPlayer();


        // A new controller is built each time, so the one used before a surface loss is replaced
        // along with the player.
        mController = new VideoControllerView(getActivity());

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(getActivity(), mUriVideo);
            player.setOnPreparedListener(this);
            // At the end of playback the controller is told first, then finishVideo runs;
            // finishVideo does nothing here.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mController.finishMedia();
                    finishVideo();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws a ClassCastException naming the activity when the host does not
            // implement the listener, so a wrong host fails at attach rather than at the first
            // sticker event.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        try {
            // Stops a render that is still running when the fragment leaves; the catch-all keeps
            // any failure here from skipping the notification cleanup below.
            ffmpeg.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }


        // notificationmanager is assigned only in CustomNotification, so it is null unless an
        // export has started; cancelAll also clears every other notification this app posted.
        if (notificationmanager != null) {
            notificationmanager.cancel(STATUS_BAR_NOTIFICATION);
            notificationmanager.cancelAll();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // onResumeVideo is set only in onSurfaceTextureDestroyed and never reset, so only the
        // first prepare takes this branch and every later one goes to resumePrepared.
        if (!onResumeVideo) {
            mController.setMediaPlayer(this);
            mController.setMinPosition(0);
            mController.setMaxPosition(getDuration());
            // The trim bounds are static Var fields shared with other code; the first prepare
            // resets them to the whole clip, e.g. 0 and 15000 for a 15-second video.
            Var.sValue_Trim_Left = 0;
            Var.sValue_Trim_Right = getDuration();
            // Positions the paused player at 1 ms; playback starts only when the controller calls
            // start.
            seekTo(1);
            mController.setAnchorView(videoSurfaceContainer, frlFragmentContentVideoAddSticker,
                    frlFragmentContentVideoController, player.getVideoWidth(), player.getVideoHeight());
            mController.show();
        } else {
            resumePrepared();
        }
    }


    /**
     * Callbacks to the host. Sticker additions and deletions carry the StickerModel, and
     * onContentVideoFragmentClicked carries the touched sticker's list index, or -1 when the
     * controller area is touched.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onAddSticker(StickerModel stickerModelSrc);

        void onContentVideoFragmentClicked(int position);

        void onDelSticker(StickerModel stickerModel);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface for each available texture; onSurfaceTextureDestroyed releases it along
        // with the player.
        mSurface = new Surface(surface);
        try {
            initData();
            // prepareAsync returns at once; setup continues in onPrepared once the player is
            // ready.
            player.prepareAsync();
            player.setSurface(mSurface);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Saves the playback position, releases the player and its Surface and marks the next prepare
     * as a resume. Returning true lets TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            // The controller is paused and the position read while the player is still usable,
            // before it is released below.
            mController.onPause();
            mPosVideo = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The old controller's views are removed because initData builds a new controller for the
        // next surface.
        mController.removeAllViews();
        player.release();
        mSurface.release();

        // Makes every later onPrepared take the resume path.
        onResumeVideo = true;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void removeSticker() {
        // Acts on mCurrentMultiTouchViewSticker, so a sticker must have been selected first. The
        // view leaves both the layout and the list before the host is told which model went away.
        frlFragmentContentVideoAddSticker.removeView(mCurrentMultiTouchViewSticker);
        mListMultiTouchViewSticker.remove(mCurrentMultiTouchViewSticker);
        mController.showRemoveSticker(false);
        mListener.onDelSticker((StickerModel) mCurrentMultiTouchViewSticker.getTag());
    }

    @Override
    public void start() {
        // Frames are hidden and the delete control closed before playback, so no selection stays
        // visible while the video runs.
        for (MultiTouchViewSticker multiStickerView : mListMultiTouchViewSticker) {
            multiStickerView.hideFrame(true);
        }
        mController.showRemoveSticker(false);

        try {
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        try {
            // Reports 0 when the player throws IllegalStateException.
            duration = player.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            // Catches any exception, not only IllegalStateException, so any failure, including a
            // null player, reads as position 0.
            currentPosition = player.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;
    }

    @Override
    public void seekTo(int pos) {
        try {
            player.seekTo(pos);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = player.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering is reported; the controller gets 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    /**
     * Treats progress as milliseconds, the unit of the trim bounds and sticker times it is
     * compared with. A pool thread posts one runnable per sticker to the UI thread, where views
     * may be changed. Each runnable shows its sticker when progress lies within startTime and
     * finishTime inclusive, and hides it otherwise. For example, progress 4000 shows a sticker
     * timed 2000 to 5000 and hides one timed 5000 to 8000.
     */
    @Override
    public void playingVideo(long progress) {
        // The pool thread walks a copy, since the UI thread may add or remove stickers meanwhile.
        final List<MultiTouchViewSticker> stickers = new ArrayList<>(mListMultiTouchViewSticker);
        new AsyncTask<Long, Void, Long>() {
            @Override
            protected Long doInBackground(final Long... params) {
                for (final MultiTouchViewSticker multiStickerView : stickers) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At or past the right trim bound, nothing is changed and the task is
                            // marked cancelled; runnables already posted for other stickers still
                            // run and make the same check.
                            if (params[0] < Var.sValue_Trim_Right) {
                                int startTime = ((StickerModel) multiStickerView.getTag()).getStartTime();
                                int finishTime = ((StickerModel) multiStickerView.getTag()).getFinishTime();
                                if (startTime <= params[0] && params[0] <= finishTime) {
                                    multiStickerView.setVisibility(View.VISIBLE);
                                } else {
                                    multiStickerView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                cancel(true);
                            }
                        }
                    });
                }
                // No result is used; the task only moves the posting loop off the UI thread.
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, progress);
    }

    @Override
    public void finishVideo() {

    }

    @Override
    public void onControllerTouch(MotionEvent e) {
        // Touching outside every sticker clears all selection frames and closes the delete
        // control, then the host gets -1 as the index.
        for (MultiTouchViewSticker multiStickerView : mListMultiTouchViewSticker) {
            multiStickerView.hideFrame(true);
        }
        mController.showRemoveSticker(false);

        // su kien cho activity
        mListener.onContentVideoFragmentClicked(-1);
    }

    @Override
    public void onStickerTouch(MultiTouchViewSticker view) {
        // pos counts the list index, so the host gets the touched sticker's position, e.g. 1 for
        // the second sticker. All frames are hidden in the loop, and only the touched one is shown
        // again afterwards.
        int pos = 0;
        for (MultiTouchViewSticker multiStickerView : mListMultiTouchViewSticker) {
            multiStickerView.hideFrame(true);
            if (view.equals(multiStickerView)) {
                mListener.onContentVideoFragmentClicked(pos);
            }
            pos++;
        }
        // The touched view becomes current even if it is not in the list; in that case the host is
        // not called.
        mCurrentMultiTouchViewSticker = view;
        mCurrentMultiTouchViewSticker.hideFrame(false);
        mController.showRemoveSticker(true);

    }

    @Override
    public void delSticker(MultiTouchViewSticker view) {
        // The host is told before removal; unlike removeSticker, this leaves
        // mCurrentMultiTouchViewSticker and the delete control unchanged.
        mListener.onDelSticker((StickerModel) view.getTag());
        frlFragmentContentVideoAddSticker.removeView(view);
        mListMultiTouchViewSticker.remove(view);
    }

    /**
     * Removes every sticker whose tag equals the model by the model's equals, without notifying
     * the host. Matches are collected and removed after the loop, because removing inside a
     * for-each over the same ArrayList throws ConcurrentModificationException.
     */
    public void delSticker(StickerModel stickerModel) {
        List<MultiTouchViewSticker> currentMulTiTouchViewSticker = new ArrayList<>();
        for (MultiTouchViewSticker multiTouchViewSticker : mListMultiTouchViewSticker) {
            if (multiTouchViewSticker.getTag().equals(stickerModel)) {
                currentMulTiTouchViewSticker.add(multiTouchViewSticker);
                frlFragmentContentVideoAddSticker.removeView(multiTouchViewSticker);
            }
        }
        mListMultiTouchViewSticker.removeAll(currentMulTiTouchViewSticker);
    }


    /**
     * Selects by model: the matching sticker shows its frame and becomes current, and all others
     * are hidden. With no match, the current sticker is unchanged but the delete control still
     * opens.
     */
    public void onStickerTouch(StickerModel stickerModel) {
        for (MultiTouchViewSticker multiTouchViewSticker : mListMultiTouchViewSticker) {
            if (stickerModel.equals(multiTouchViewSticker.getTag())) {
                multiTouchViewSticker.hideFrame(false);
                mCurrentMultiTouchViewSticker = multiTouchViewSticker;
            } else {
                multiTouchViewSticker.hideFrame(true);
            }
        }

        mController.showRemoveSticker(true);
    }

    /**
     * Passing true hides every frame and disables touch; false re-enables touch but leaves the
     * frames as they are.
     */
    public void disableTouch(boolean flag) {
        for (MultiTouchViewSticker img : mListMultiTouchViewSticker) {
            if (flag) {
                img.hideFrame(flag);
            }
            img.disableTouch(flag);
        }
    }

    /**
     * Applies a new trim range to the controller and clamps the position into it; e.g. range 2000
     * to 8000 with position 9000 seeks to 8000. The Var trim fields are not written here.
     */
    public void onbottombarTrimVideoSeekbarChangeInteraction(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        mController.setMinPosition(minValue);
        mController.setMaxPosition(maxValue);
        if (getCurrentPosition() < minValue) {
            seekTo(minValue);
        }
        if (getCurrentPosition() > maxValue) {
            seekTo(maxValue);
        }
        mController.show();
    }

    // voi truong hop onResume activity, resumePrepared SetMax, Min, va pos cu`
    public void resumePrepared() {
        // Restores the range from the static trim bounds, which outlive the released player, and
        // the position saved when the surface was destroyed; the progress is set directly as well.
        mController.setMediaPlayer(this);
        mController.setMinPosition(Var.sValue_Trim_Left);
        mController.setMaxPosition(Var.sValue_Trim_Right);
        seekTo(mPosVideo);
        mController.setProgress(mPosVideo);

        mController.setAnchorView(videoSurfaceContainer, frlFragmentContentVideoAddSticker,
                frlFragmentContentVideoController, player.getVideoWidth(), player.getVideoHeight());
        mController.show();
    }

    /**
     * Pager and controller are shown one at a time: true opens the pager and hides the controller,
     * and false does the reverse.
     */
    public void showSticker(boolean isShowViewPager) {
        mVpgListSticker.setShowLayout(isShowViewPager);
        if (isShowViewPager) {
            mController.setVisibility(View.GONE);
        } else {
            mController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the pager and jumps to the given page, while -1 closes it again and brings the
     * controller back; nothing happens until LoadSticker has created the pager.
     */
    public void onItemStickerClicked(int position) {
        if (mVpgListSticker != null) {
            mVpgListSticker.setShowLayout(true);
            mController.setVisibility(View.GONE);
        }
        if (position != -1 && mVpgListSticker != null) {
            mVpgListSticker.setCurrentItem(position);
        } else {
            if (mVpgListSticker != null) {
                mVpgListSticker.setShowLayout(false);
                mController.setVisibility(View.VISIBLE);
            }
        }
    }

    /* AsyncTask loadsticker
  * khoi tao view pager tab*/
    public class LoadSticker extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds the pager inside the sticker container using the activity's fragment
                    // manager, and starts it hidden.
                    mVpgListSticker = VpgListSticker.fromXml(
                            getActivity(), frlFragmentContentVideoContainerSticker,
                            getActivity().getSupportFragmentManager());
                    mVpgListSticker.openViewpager();
                    mVpgListSticker.setShowLayout(false);
                }
            });
        }

    }

    private void loadFFMpegBinary() {
        // getInstance returns the library's shared instance; load failures and unsupported devices
        // are swallowed without any message.
        ffmpeg = FFmpeg.getInstance(getActivity());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    public void addSticker(StickerModel stickerModel) {
        // Wraps a new StickerModel built from the given one, so each view's tag is its own object
        // and later edits such as setStartTime in getCmdLineString change that object only.
        final StickerModel newStickerModel = new StickerModel(stickerModel);

        final MultiTouchViewSticker multiTouchViewSticker = new MultiTouchViewSticker(getActivity(), newStickerModel);

        multiTouchViewSticker.setOnImgTouchListener(this);
        multiTouchViewSticker.setImageAssets(newStickerModel.getPath());

        // gan gia tri left va top de ve vi tri da chon
        ViewTreeObserver viewTreeObserver = multiTouchViewSticker.getViewTreeObserver();
        // Size is known only after layout, so the model's width, height, left and top are filled
        // in on the first global layout. The sticker is centred in the sticker frame: a 1000x560
        // frame and a 200x100 image give left 400 and top 230. getCmdLineString later scales these
        // values into output coordinates.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                newStickerModel.setWidth(multiTouchViewSticker.layoutCustomimgImgSrc.getMeasuredWidth());
                newStickerModel.setHeight(multiTouchViewSticker.layoutCustomimgImgSrc.getMeasuredHeight());
                newStickerModel.setLeft(frlFragmentContentVideoAddSticker.getLayoutParams().width / 2 - newStickerModel.getWidth() / 2);
                newStickerModel.setTop(frlFragmentContentVideoAddSticker.getLayoutParams().height / 2 - newStickerModel.getHeight() / 2);

                // removeOnGlobalLayoutListener exists only from API 16; when the version check
                // fails, the listener stays and re-centres the sticker at each later layout pass.
                if (DeviceUtil.checkVersionBigger(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    multiTouchViewSticker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                multiTouchViewSticker.setTranslationX(newStickerModel.getLeft());
                multiTouchViewSticker.setTranslationY(newStickerModel.getTop());
            }
        });

        // The view is added to the layout and the list before it is selected, so onStickerTouch
        // finds it and reports its index, which is the last one.
        frlFragmentContentVideoAddSticker.addView(multiTouchViewSticker);

        mListMultiTouchViewSticker.add(multiTouchViewSticker);

        mCurrentMultiTouchViewSticker = multiTouchViewSticker;
        onStickerTouch(mCurrentMultiTouchViewSticker);

        mVpgListSticker.setShowLayout(false);
        mController.setVisibility(View.VISIBLE);

        mListener.onAddSticker(newStickerModel);
    }

    /**
     * Starts an export of the trimmed range with all current stickers to newVideoFile and returns
     * -1 in every case; the outcome arrives through the ffmpeg callbacks. Any running ffmpeg job
     * is cancelled first.
     */
    public int saveVideoNew(String newVideoFile) {
        ffmpeg.cancel();

        // The trim bounds must be more than 10 ms apart, matching the 10 ms taken off the duration
        // below; e.g. 5000 and 5008 are rejected.
        if (Var.sValue_Trim_Left >= Var.sValue_Trim_Right - 10) {
            ToastUtil.showToast(getActivity(), "Error! video don't have time to render");
        } else {
            mOutputVideo = newVideoFile;

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + Constant.DEFAULT_FOLDERNAME);
            // Creates the app folder on external storage; the output path itself comes from the
            // caller.
            myDir.mkdirs();

            videoSurface.getRotation();

            String timeStartVideo = DateUtil.convertLongTimneToStringWithSave(Var.sValue_Trim_Left);
            // Length in milliseconds; e.g. bounds 2000 and 12000 give 9990, written to ffmpeg as
            // -t 9.99.
            int timeDuaration = Var.sValue_Trim_Right - Var.sValue_Trim_Left - 10;

            String inputPath = FileUtil.getPath(getActivity(), mUriVideo);

            // Output is fitted to 800 pixels on its longer side, with the on-screen container's
            // aspect ratio. A 1080x608 container gives 800x450.37, and a 608x1080 one gives
            // 450.37x800.
            float cropWith = 800f;
            float cropHeight = 800f;
            if (videoSurfaceContainer.getWidth() > videoSurfaceContainer.getHeight()) {
                cropHeight = videoSurfaceContainer.getHeight() * (cropWith / videoSurfaceContainer.getWidth());
            } else {
                cropWith = videoSurfaceContainer.getWidth() * (cropHeight / videoSurfaceContainer.getHeight());
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getActivity(), mUriVideo);
            // Rotation tag in degrees as a string; only the value 90 changes the filter.
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A video with no rotation tag is taken as upright.
            float rotate = rotation == null ? 0 : Float.parseFloat(rotation);
            if (inputPath != null) {
                // The command is later split on single spaces, so spaces in the path are replaced
                // to keep it one argument.
                inputPath = inputPath.replaceAll(" ", "%20");
            }

            // Ratios from the on-screen video view to the output, e.g. 800 / 1080 = 0.74; they
            // must be set before getCmdLineString, which reads them.
            videoScaleWidth = cropWith / videoSurface.getMeasuredWidth();
            videoScaleheight = cropHeight / videoSurface.getMeasuredHeight();

            // Must run before the command is built, since it writes into each model the cache path
            // that the command lists as an input.
            SaveImage();
            String ffmpegCom = getCmdLineString(timeDuaration, timeStartVideo, inputPath, cropWith, cropHeight, rotate, newVideoFile);

            // Splitting on spaces means no single argument may contain one, including the filter
            // graph and the output path.
            String[] com = ffmpegCom.split(" ");
            if (com.length != 0) {
                execFFmpegBinary(com, newVideoFile, timeDuaration);
            }
        }
        return -1;
    }

    /**
     * Copies each sticker's asset into a numbered GIF in the external cache, in list order, e.g.
     * gifimage001.gif for the first, and stores that path in the model. The order matches the
     * input order in getCmdLineString, so the file for list index i becomes ffmpeg input i + 1.
     */
    private void SaveImage() {
        File outputDir = new File(getActivity().getExternalCacheDir().toString() + "/VideoMotion");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        DecimalFormat formatter = new DecimalFormat("000");
        for (int i = 0; i < mListMultiTouchViewSticker.size(); i++) {
            StickerModel stickerModel = (StickerModel) mListMultiTouchViewSticker.get(i).getTag();
            String aFormatted = formatter.format(i + 1);
            String pathitem = getActivity().getExternalCacheDir().toString() + "/VideoMotion/gifimage" + aFormatted + ".gif";
            stickerModel.setSdCard(pathitem);

            FileUtil.copyAssets(getActivity(), stickerModel.getPath(), stickerModel.getSdCard());
        }
    }

    /**
     * Builds the ffmpeg arguments in order: -ss before -i seeks the main input to the trim start,
     * then each sticker GIF follows as a looping input. Codec, frame rate, duration, the filter
     * graph and the output path come after. Any exception while building is printed, and the
     * partial string is still returned.
     */
    private String getCmdLineString(int timeDuaration, String timeStartVideo, String inputPath, float cropWith, float cropHeight, float rotate, String newVideoFile) {
        StringBuffer cmd = new StringBuffer();
        try {
            cmd.append("-ss ");
            cmd.append(timeStartVideo);
            cmd.append(" -i " + inputPath);


            for (int i = 0; i < mListMultiTouchViewSticker.size(); i++) {
                StickerModel stickerModel = (StickerModel) mListMultiTouchViewSticker.get(i).getTag();
                // -ignore_loop 0 makes the GIF demuxer honour the file's looping, so an animated
                // sticker keeps playing through the output.
                cmd.append(" -ignore_loop 0");
                cmd.append(" -i ");
                cmd.append(stickerModel.getSdCard());
            }

            cmd.append(" -vcodec libx264 -r 25");

            cmd.append(" -t ");
            // Output duration in seconds, e.g. 9990 ms becomes 9.99.
            cmd.append(timeDuaration / 1000.0f);
            cmd.append(" -filter_complex [0:v]");

            cmd.append("scale=w=");

            // For a 90-degree tag, the stored frame is scaled to cropHeight wide and then turned
            // clockwise by transpose=1. A 1920x1080 frame becomes 800x450 and then 450x800,
            // matching a portrait crop. Any other tag, 180 and 270 included, only scales to
            // cropWith; h=-1 keeps the aspect ratio.
            if (rotate == 90) {
                cmd.append(cropHeight);
                cmd.append(":h=");
                cmd.append(-1);
                cmd.append(",transpose=1");
            } else {
                cmd.append(cropWith);
                cmd.append(":h=");
                cmd.append(-1);
            }

            cmd.append("[vid]");


            float scaleStickerWidth = 0;
            float scaleStickerHeight = 0;
            // Each sticker gets a scale segment labelled stickerN, where N is its list index; the
            // last one ends with a semicolon that opens the overlay chain.
            for (int i = 0; i < mListMultiTouchViewSticker.size(); i++) {
                StickerModel stickerModel = (StickerModel) mListMultiTouchViewSticker.get(i).getTag();

                cmd.append(",scale=w=");

                // On-screen size times the user's scale times the view-to-output ratio, e.g. 200 x
                // 1.5 x 0.74 = 222.
                scaleStickerWidth = stickerModel.getWidth() * stickerModel.getScale() * videoScaleWidth;
                scaleStickerHeight = stickerModel.getHeight() * stickerModel.getScale() * videoScaleheight;

                cmd.append(scaleStickerWidth);
                cmd.append(":h=");
                cmd.append(scaleStickerHeight);

                // A rotated sticker is turned, in radians from its degrees, on a transparent
                // square canvas (c=none). The canvas side is the longer scaled side plus 50, which
                // leaves room beyond the sticker's own size for the turned corners.
                if (stickerModel.getRotate() != 0) {
                    if (scaleStickerWidth >= scaleStickerHeight) {
                        cmd.append(",rotate=" + stickerModel.getRotate() + "*PI/180:c=none:ow=iw+50:oh=ow");
                    } else {
                        cmd.append(",rotate=" + stickerModel.getRotate() + "*PI/180:c=none:oh=ih+50:ow=oh");
                    }
                }

                cmd.append("[sticker" + i + "]");
                if (i == mListMultiTouchViewSticker.size() - 1) {
                    cmd.append(";");
                }
            }

            // Overlays chain in list order: [vid][sticker0] gives [vis0], [vis0][sticker1] gives
            // [vis1], and so on. The last overlay gets no output label, so its output is the final
            // video; with one sticker, no [vis0] label is written.
            for (int i = 0; i < mListMultiTouchViewSticker.size(); i++) {
                StickerModel stickerModel = (StickerModel) mListMultiTouchViewSticker.get(i).getTag();
                if (i == 0) {
                    cmd.append("[vid][sticker0]overlay=");
                    if (stickerModel.getRotate() != 0) {
                        // The rotated canvas is larger than the sticker, so half the extra width
                        // and height is subtracted to keep its centre where the sticker was; e.g.
                        // left 300 x 0.74 = 222 minus (overlay_w - 222)/2.
                        cmd.append(stickerModel.getLeft() * videoScaleWidth + "-(overlay_w-" + (stickerModel.getWidth() * stickerModel.getScale() * videoScaleWidth) + ")/2");
                        cmd.append(":");
                        cmd.append(stickerModel.getTop() * videoScaleheight + "-(overlay_h-" + (stickerModel.getHeight() * stickerModel.getScale() * videoScaleheight) + ")/2");
                    } else {
                        cmd.append(stickerModel.getLeft() * videoScaleWidth);
                        cmd.append(":");
                        cmd.append(stickerModel.getTop() * videoScaleheight);
                    }
                    // With a trim start, times are shifted because -ss makes output time 0 equal
                    // the trim start. A sticker starting earlier is clamped first, and the clamp
                    // is written into the model, which is also the tag playingVideo reads. For
                    // example, trim start 3000 and a sticker from 1000 to 6000 give
                    // between(t,0.0,3.0).
                    if (Var.sValue_Trim_Left > 0) {
                        if (Var.sValue_Trim_Left > stickerModel.getStartTime()) {
                            stickerModel.setStartTime(Var.sValue_Trim_Left);
                        }

                        cmd.append(":enable='between(t," + (stickerModel.getStartTime() - Var.sValue_Trim_Left) / 1000.0f + "," + (stickerModel.getFinishTime() - Var.sValue_Trim_Left) / 1000.0f + ")'");
                    } else {
                        // Without a trim start, times only change from milliseconds to seconds;
                        // e.g. 2000 to 5000 gives between(t,2.0,5.0).
                        cmd.append(":enable='between(t," + stickerModel.getStartTime() / 1000.0f + "," + stickerModel.getFinishTime() / 1000.0f + ")'");
                    }

                    if (mListMultiTouchViewSticker.size() > 1) {
                        cmd.append("[vis0]");
                    }

                } else {
                    // Same position and timing rules as the first sticker, reading the previous
                    // stage's vis output.
                    cmd.append(";[vis" + (i - 1) + "][sticker" + i + "]overlay=");
                    if (stickerModel.getRotate() != 0) {
                        cmd.append(stickerModel.getLeft() * videoScaleWidth + "-(overlay_w-" + (stickerModel.getWidth() * stickerModel.getScale() * videoScaleWidth) + ")/2");
                        cmd.append(":");
                        cmd.append(stickerModel.getTop() * videoScaleheight + "-(overlay_h-" + (stickerModel.getHeight() * stickerModel.getScale() * videoScaleheight) + ")/2");
                    } else {
                        cmd.append(stickerModel.getLeft() * videoScaleWidth);
                        cmd.append(":");
                        cmd.append(stickerModel.getTop() * videoScaleheight);
                    }

                    if (Var.sValue_Trim_Left > 0) {
                        if (Var.sValue_Trim_Left > stickerModel.getStartTime()) {
                            stickerModel.setStartTime(Var.sValue_Trim_Left);
                        }
                        cmd.append(":enable='between(t," + (stickerModel.getStartTime() - Var.sValue_Trim_Left) / 1000.0f + "," + (stickerModel.getFinishTime() - Var.sValue_Trim_Left) / 1000.0f + ")'");
                    } else {
                        cmd.append(":enable='between(t," + stickerModel.getStartTime() / 1000.0f + "," + stickerModel.getFinishTime() / 1000.0f + ")'");
                    }
                    // Only stages before the last get a label; the last one's output is the
                    // result.
                    if (i < mListMultiTouchViewSticker.size() - 1) {
                        cmd.append("[vis" + i + "]");
                    }
                }
            }
            // -c:a copy passes the audio through without re-encoding, while yuv420p and the
            // ultrafast preset shape the x264 video output.
            cmd.append(" -pix_fmt yuv420p -preset:v ultrafast -c:a copy ");
            cmd.append(newVideoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd.toString();
    }


    /**
     * Prepares the progress notification's builder with its custom layout at 0% and fetches the
     * NotificationManager, without posting anything. onStart calls it so both exist before
     * onProgress and onSuccess use them.
     */
    public void CustomNotification() {

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteViews = new RemoteViews(
                getActivity().getPackageName(),
                R.layout.partial_notificaiton);

        // texti tren statusbar
        builder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.mipmap.ic_launcher) // can set hinh cho statusbar
                .setTicker("Rendering video!")
                .setAutoCancel(true)
                .setContent(remoteViews);

        remoteViews.setImageViewResource(R.id.img_activity_notification__icon, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.txv_activity_notification__percent,"0%");
        notificationmanager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

    }

    private void shareVideo(final String videoPath) {
        // Shown after a successful render; Yes hands the path to share, and No just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Success! Your video is created in the path: "
                + videoPath + "\n\n Do you want share this Video?");

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        share(videoPath);
                    }
                });

        builder.setNegativeButton("No", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void share(String videoPath) {
        // Sends the file Uri to a chooser offering every app that accepts video, using the request
        // code from Constant.
        if (videoPath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            startActivityForResult(Intent.createChooser(shareIntent,
                    "Share Image"), Constant.KEY_REQUEST_SHAREINTENT);
        }
    }

    /**
     * Runs the command through the library and drives the dialog and the notification from its
     * callbacks; newVideoFile and prostime are passed on to execute unchanged. If a command is
     * already running, the call is dropped with no message.
     */
    private void execFFmpegBinary(final String[] command, final String newVideoFile, int prostime) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            ffmpeg.execute(command, newVideoFile, prostime,  new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // Closes the dialog, reports the failure and removes the progress
                    // notification.
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_LONG).show();
                    LogUtil.getLogger().d(TAG, "FAILED with output : "+s);

                    if (notificationmanager != null) {
                        notificationmanager.cancel(STATUS_BAR_NOTIFICATION);
                        notificationmanager.cancelAll();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    // Replaces the progress notification under the same id with a finish layout
                    // that opens the output in a video player when tapped, then offers sharing.
                    File file = new File(mOutputVideo);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    // FLAG_UPDATE_CURRENT lets a later render reuse this PendingIntent with the
                    // new file's Uri.
                    PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    RemoteViews remoteViews = new RemoteViews(
                            getActivity().getPackageName(),
                            R.layout.partial_finish_notification);


                    builder = new NotificationCompat.Builder(getActivity())
                            .setSmallIcon(R.mipmap.ic_launcher) // can set hinh cho statusbar
                            .setTicker("Render Video")
                            .setAutoCancel(true)
                            .setContentIntent(pIntent)
                            .setContent(remoteViews);


                    remoteViews.setImageViewResource(R.id.img_activity_notification__icon, R.mipmap.ic_launcher);
                    notificationmanager.notify(STATUS_BAR_NOTIFICATION, builder.build());

                    shareVideo(newVideoFile);
                    LogUtil.getLogger().d(TAG, "SUCCESS with output : "+s);
                }

                @Override
                public void onProgress(String s) {
                    // Treats s as a percentage; the bar drops the fraction, e.g. 42.7 fills 42 of
                    // 100, while the text shows 42.7%. The notification is reposted under the same
                    // id to show the change.
                    builder.getNotification().contentView.setProgressBar(R.id.pgb_activity_notification, 100, (int) Float.parseFloat(s), false);
                    builder.getNotification().contentView.setTextViewText(R.id.txv_activity_notification__percent, s + "%");

                    notificationmanager.notify(STATUS_BAR_NOTIFICATION, builder.build());

                    LogUtil.getLogger().d(TAG, "Started command : ffmpeg " + command);
                    LogUtil.getLogger().d(TAG, "progress : "+ s);
                    progressDialog.setMessage("Processing... " + s + "%");
                }

                @Override
                public void onStart() {

                    // Must run before the first onProgress, which uses the builder and the manager
                    // it sets up.
                    CustomNotification();
                    LogUtil.getLogger().d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    LogUtil.getLogger().d(TAG, "Finished  command : ffmpeg " + command);
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ffmpeg already running.
        }
    }}
