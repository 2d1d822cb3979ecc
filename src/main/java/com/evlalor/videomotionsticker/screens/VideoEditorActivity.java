/*
 * Editing screen that shows the video from the intent Uri in a content fragment and swaps the
 * bottom-bar fragment in response to callbacks from the fragments. mFrContent holds the
 * ContentVideoFragment, and mFrBtbar holds the bar last shown. Most callbacks check mFrBtbar's
 * type to choose the next bar, forward work to the content fragment, then replace the bar through
 * changeFragmentBottomBar. Sticker lists and selection live in static fields of
 * BottombarTrimStickerFragment, which onDestroy resets. Leaving the screen takes two back presses
 * within two seconds.
 */
package com.evlalor.videomotionsticker.screens;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.bases.BaseActivity;
import com.evlalor.videomotionsticker.configs.Constant;
import com.evlalor.videomotionsticker.fragments.BottomToolFragment;
import com.evlalor.videomotionsticker.fragments.BottombarEmojiFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimStickerFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimVideoFragment;
import com.evlalor.videomotionsticker.fragments.ContentVideoFragment;
import com.evlalor.videomotionsticker.models.StickerModel;
import com.evlalor.videomotionsticker.utils.ToastUtil;
import com.evlalor.videomotionsticker.widgets.imageviews.RangeSeekBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoEditorActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private Fragment mFrContent;
    private Fragment mFrBtbar;
    private Uri mUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs after setContentView because the transactions replace into container ids from that
        // layout.
        initData();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    private void initData() {
        mUri = getIntent().getData();
        // mFrContent is assigned only here, which is why later callbacks cast it straight to
        // ContentVideoFragment.
        mFrContent = ContentVideoFragment.newInstance(mUri);
        mFrBtbar = new BottomToolFragment();
        changeFragmentContent(mFrContent);
        changeFragmentBottomBar(mFrBtbar);
    }

    /**
     * replace removes whatever fragment the container holds. commit() only schedules the
     * transaction, so the new fragment is attached later on the main thread, not by the time this
     * returns.
     */
    private void changeFragmentContent(Fragment fr) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.flipper_in_top, R.anim.flipper_out_top);
        mFragmentTransaction.replace(R.id.frl_activity_video_editor__content, fr);
        mFragmentTransaction.commit();
    }

    /**
     * Same transaction as for the content, but aimed at the bottom-bar container. Callers keep the
     * fragment object in mFrBtbar so they can check its type later.
     */
    private void changeFragmentBottomBar(Fragment fr) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.flipper_in_top, R.anim.flipper_out_top);
        mFragmentTransaction.replace(R.id.frl_activity_video_editor__bottombar, fr);
        mFragmentTransaction.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Only when the emoji bar is showing does this build a trim-sticker bar sized to the video's
     * duration around the new sticker and pass false to disableTouch. Otherwise the current bar is
     * replaced with itself.
     */
    @Override
    public void onAddSticker(StickerModel stickerModel) {
        if (mFrBtbar instanceof BottombarEmojiFragment) {
            ((BottombarEmojiFragment) mFrBtbar).addStickerFinished();
            mFrBtbar = BottombarTrimStickerFragment.newInstance(((ContentVideoFragment) mFrContent).getDuration(), stickerModel);
            ((ContentVideoFragment) mFrContent).disableTouch(false);
        }
        changeFragmentBottomBar(mFrBtbar);
    }

    /**
     * Ignored unless the trim-sticker bar is current, because only that bar keeps the sticker
     * list.
     */
    @Override
    public void onDelSticker(StickerModel stickerModel) {
        if (mFrBtbar instanceof BottombarTrimStickerFragment) {
            ((BottombarTrimStickerFragment) mFrBtbar).delSticker(stickerModel);
        }
    }

    /**
     * Ignored unless the trim-sticker bar is current.
     */
    @Override
    public void onContentVideoFragmentClicked(int posSticker) {
        // 1: selection came from a click
        if (mFrBtbar instanceof BottombarTrimStickerFragment)
            ((BottombarTrimStickerFragment) mFrBtbar).onStickerSelected(posSticker, 1);
    }

    /**
     * Positions 3 and 4 swap in a new bar. Position 5 only shows a save dialog. Any other value
     * leaves mFrBtbar unchanged, and it is replaced with itself.
     */
    @Override
    public void onBottomToolFragmentClicked(int pos) {
        switch (pos) {
            // sticker
            case 3:
                // A null sticker opens the trim-sticker bar without adding a sticker.
                mFrBtbar = BottombarTrimStickerFragment.newInstance(((ContentVideoFragment) mFrContent).getDuration(), null);
                ((ContentVideoFragment) mFrContent).disableTouch(false);
                break;
            // trim video
            case 4:
                mFrBtbar = BottombarTrimVideoFragment.newInstance(((ContentVideoFragment) mFrContent).getDuration());
                break;
            // save
            case 5:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("Do you want save this video?");
                dialog.setNegativeButton("Cancel", null);
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ContentVideoFragment)mFrContent).saveVideoNew(Constant.VIDEO_OUTPUT_PATH+"/motion_"+System.currentTimeMillis()+".mp4");
                    }
                });
                dialog.show();
                // Returns early so the bottom bar is not replaced while the dialog is up. Saving
                // starts only when Ok is tapped.
                return;
        }
        changeFragmentBottomBar(mFrBtbar);
    }

    @Override
    public void onBottomBarEmojiFragmentItemClickedInteraction(int pos) {
        ((ContentVideoFragment) mFrContent).onItemStickerClicked(pos);
    }

    /**
     * From the emoji bar this goes to the trim-sticker bar. From the tool bar it stays put. From
     * any other bar it goes back to the tool bar and passes true to disableTouch.
     * showSticker(false) follows in every case.
     */
    @Override
    public void onFragmentBottomBarClicked(int pos) {
        if (mFrBtbar instanceof BottombarEmojiFragment) {
            mFrBtbar = BottombarTrimStickerFragment.newInstance(((ContentVideoFragment) mFrContent).getDuration(), null);
            ((ContentVideoFragment) mFrContent).disableTouch(false);
        } else if (!(mFrBtbar instanceof BottomToolFragment)) {
            mFrBtbar = new BottomToolFragment();
            ((ContentVideoFragment) mFrContent).disableTouch(true);
        }
        changeFragmentBottomBar(mFrBtbar);
        ((ContentVideoFragment) mFrContent).showSticker(false);
    }

    /**
     * Forwards the selected trim range straight to the content fragment.
     */
    @Override
    public void onbottombarTrimVideoSeekbarChangeInteraction(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        if (mFrContent instanceof ContentVideoFragment) {
            ((ContentVideoFragment) mFrContent).onbottombarTrimVideoSeekbarChangeInteraction(bar, minValue, maxValue);
        }
    }

    @Override
    public void onItemClick(StickerModel stickerModel) {
        if (mFrContent instanceof ContentVideoFragment) {
            ((ContentVideoFragment) mFrContent).addSticker(stickerModel);
        }
    }

    /**
     * Any position other than 2 returns to the tool bar, unless the tool bar is already showing.
     */
    @Override
    public void onFragmentBottomBarTrimStickerClicked(int pos) {
        // 2: add sticker
        if (pos == 2) {
            mFrBtbar = new BottombarEmojiFragment();
            ((ContentVideoFragment) mFrContent).showSticker(true);
            ((ContentVideoFragment) mFrContent).disableTouch(false);
        }
        else if(!(mFrBtbar instanceof BottomToolFragment)){
            mFrBtbar = new BottomToolFragment();
            ((ContentVideoFragment) mFrContent).disableTouch(true);

        }
        changeFragmentBottomBar(mFrBtbar);
    }

    @Override
    public void onFragmentBottomBarTrimStickerClicked(StickerModel stickerModel) {
        if (mFrContent instanceof ContentVideoFragment) {
            ((ContentVideoFragment) mFrContent).onStickerTouch(stickerModel);
        }
    }

    /**
     * Removes each listed sticker from the content fragment one at a time.
     */
    @Override
    public void onFragmentBottomBarTrimStickerDelDefaultSticker(List<StickerModel> listStickerModel) {
        for (StickerModel stickerModel : listStickerModel) {
            ((ContentVideoFragment) mFrContent).delSticker(stickerModel);
        }
    }

    /**
     * The sticker list and selected position are static, so they outlive this activity. Clearing
     * them and setting the position to -1 keeps the next editor from inheriting stickers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BottombarTrimStickerFragment.mListStickerModel.clear();
        BottombarTrimStickerFragment.sPos_Selected = -1;
    }

    /**
     * volatile because the Timer thread writes this flag while the main thread reads it.
     */
    private volatile boolean isExit;

    @Override
    public void onBackPressed() {
        // The first press sets the flag and starts a 2000 ms timer that clears it. A second press
        // while the flag is set calls super and leaves. For example, presses at 0 ms and 1500 ms
        // exit, while presses at 0 ms and 2500 ms only show the toast again. The timer cancels
        // itself so its thread ends.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(this, "Press again to exit the program");
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // second press window has passed
                    tExit.cancel();
                }
            }, 2000);
        } else {

            super.onBackPressed();

        }
    }
}
