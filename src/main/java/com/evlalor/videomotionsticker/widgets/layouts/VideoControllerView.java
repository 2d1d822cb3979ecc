/*
 * Draws a playback bar that holds a MediaPlayerControl inside a [min, max] window of positions in
 * milliseconds. While the player plays, mPoll reposts itself on the main looper and moves the seek
 * bar, then passes each position to playingVideo. At max it pauses, rewinds through finishMedia
 * and then calls finishVideo. Seek bar progress is stored relative to min, so progress 0 means
 * min. setMediaPlayer has to come before show, any click or any drag, because those paths call the
 * player without a null check. setAnchorView fits the video views and hosts this bar in its frame.
 */
package com.evlalor.videomotionsticker.widgets.layouts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.utils.DateUtil;

/**
 * Play/pause, a seek bar and the times of the video, all within [min, max] position, and the
 * button that removes the selected sticker.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Poll period, so the bar and playingVideo are updated about ten times a second.
     */
    private static final int POLL_MS = 100;

    /**
     * Stays null until setMediaPlayer is called; only mPoll, onPause and the touch listener test
     * for null.
     */
    private MediaPlayerControl mPlayer;
    /**
     * Both bounds start at 0, so with max still 0 the first poll while playing finishes the video
     * at once.
     */
    private int mMinPosition;
    private int mMaxPosition;
    private final ImageButton imbPlay;
    private final ImageButton imbRemove;
    private final SeekBar skbProgress;
    private final TextView txvCurrent;
    private final TextView txvEnd;
    /**
     * Bound to the main looper, so mPoll always runs on the UI thread and may touch the views
     * whatever thread posted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            // Returning without a repost ends the chain, and only show starts it again.
            if (mPlayer == null || !mPlayer.isPlaying()) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            // The test is >=, so landing exactly on max also finishes. Pausing first means the
            // rewind in finishMedia does not keep playing, and finishVideo then sees the rewound
            // state.
            if (position >= mMaxPosition) {
                mPlayer.pause();
                finishMedia();
                mPlayer.finishVideo();
                return;
            }
            setProgress(position);
            mPlayer.playingVideo(position);
            // Only one chain is live at a time, because show removes any pending mPoll before it
            // posts.
            mHandler.postDelayed(this, POLL_MS);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        // Attaching to this view makes it the parent of the inflated layout, so the findViewById
        // calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        imbPlay = findViewById(R.id.imb_video_controller__play);
        imbRemove = findViewById(R.id.imb_video_controller__remove);
        skbProgress = findViewById(R.id.skb_video_controller__progress);
        txvCurrent = findViewById(R.id.txv_video_controller__current);
        txvEnd = findViewById(R.id.txv_video_controller__end);
        // Both buttons share this listener; onClick tells them apart by identity.
        imbPlay.setOnClickListener(this);
        imbRemove.setOnClickListener(this);
        skbProgress.setOnSeekBarChangeListener(this);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setMinPosition(int minPosition) {
        mMinPosition = minPosition;
    }

    public void setMaxPosition(int maxPosition) {
        mMaxPosition = maxPosition;
    }

    /**
     * Sizes the container, the video's TextureView and the sticker layer to the video fitted into
     * the video area (the container's parent), keeping its aspect ratio and centred, and puts this
     * controller into the controller frame. A touch on the video outside any sticker goes to the
     * player's onControllerTouch.
     */
    public void setAnchorView(ViewGroup videoSurfaceContainer, ViewGroup stickerLayer, FrameLayout controllerFrame, int videoWidth, int videoHeight) {
        // Before the first layout the area's size is 0, and then the sizing below is skipped.
        View area = (View) videoSurfaceContainer.getParent();
        int areaWidth = area.getWidth();
        int areaHeight = area.getHeight();
        if (videoWidth > 0 && videoHeight > 0 && areaWidth > 0 && areaHeight > 0) {
            // The fit ratio is the smaller scale. Example: a 1080×1920 area and a 640×360 video
            // give min(1.6875, 5.33) = 1.6875, which makes 1080×608 after rounding 607.5.
            float ratio = Math.min(areaWidth / (float) videoWidth, areaHeight / (float) videoHeight);
            int width = Math.round(videoWidth * ratio);
            int height = Math.round(videoHeight * ratio);
            videoSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            for (int i = 0; i < videoSurfaceContainer.getChildCount(); i++) {
                View child = videoSurfaceContainer.getChildAt(i);
                // Only TextureView children and the sticker layer get the fitted size, so the
                // layer's coordinates match the picture's.
                if (child instanceof TextureView || child == stickerLayer) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    child.setLayoutParams(params);
                }
            }
        }
        // The listener is set even when sizing was skipped. Returning true claims the whole
        // gesture, but only its ACTION_DOWN is forwarded, once per touch.
        stickerLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mPlayer != null) {
                    mPlayer.onControllerTouch(event);
                }
                return true;
            }
        });
        // Clearing the frame first lets setAnchorView run again with the same frame without
        // stacking a second copy of this bar.
        controllerFrame.removeAllViews();
        controllerFrame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the controller with the current position, and follows the playback while it plays.
     */
    public void show() {
        setVisibility(VISIBLE);
        setProgress(mPlayer.getCurrentPosition());
        updatePlayButton();
        // Removing before posting keeps repeated show calls from running two poll chains side by
        // side.
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
    }

    /**
     * Puts the seek bar and the labels at the position, kept within [min, max].
     */
    public void setProgress(int position) {
        // The position is clamped into the window. Example: min 2000, max 10000 and position 1500
        // give 2000 and seek bar progress 0. The bar's max is recomputed on every call, so new
        // bounds apply at the next update.
        position = Math.max(mMinPosition, Math.min(mMaxPosition, position));
        skbProgress.setMax(mMaxPosition - mMinPosition);
        skbProgress.setProgress(position - mMinPosition);
        txvCurrent.setText(DateUtil.converLongTimeToStr(position));
        txvEnd.setText(DateUtil.converLongTimeToStr(mMaxPosition));
    }

    /**
     * Back to the start of the range, with the play button.
     */
    public void finishMedia() {
        // Polling stops before the seek, so a pending poll cannot overwrite the rewound progress.
        // This method does not pause the player itself.
        mHandler.removeCallbacks(mPoll);
        mPlayer.seekTo(mMinPosition);
        setProgress(mMinPosition);
        imbPlay.setImageResource(R.drawable.ic_play);
    }

    public void onPause() {
        mHandler.removeCallbacks(mPoll);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        imbPlay.setImageResource(R.drawable.ic_play);
    }

    public void showRemoveSticker(boolean show) {
        imbRemove.setVisibility(show ? VISIBLE : GONE);
    }

    private void updatePlayButton() {
        imbPlay.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void onClick(View v) {
        if (v == imbRemove) {
            mPlayer.removeSticker();
        } else if (v == imbPlay) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                int position = mPlayer.getCurrentPosition();
                // A position outside the window, including exactly max, restarts from min, so
                // pressing play after the end replays the range.
                if (position < mMinPosition || position >= mMaxPosition) {
                    mPlayer.seekTo(mMinPosition);
                }
                mPlayer.start();
            }
            // show refreshes the icon and restarts polling; after a pause the first poll returns
            // at once.
            show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the poll also fires this callback with fromUser false, so skipping it
        // avoids seeking the player back to where it already is.
        if (fromUser) {
            mPlayer.seekTo(mMinPosition + progress);
            txvCurrent.setText(DateUtil.converLongTimeToStr(mMinPosition + progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Host callbacks this bar relies on: start, pause, seekTo, getCurrentPosition, isPlaying,
     * removeSticker, playingVideo, finishVideo and onControllerTouch.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        void removeSticker();

        /**
         * Receives every polled position below max, widened from int.
         */
        void playingVideo(long progress);

        /**
         * Called after the player has been paused and rewound to min.
         */
        void finishVideo();

        void onControllerTouch(MotionEvent e);
    }
}
