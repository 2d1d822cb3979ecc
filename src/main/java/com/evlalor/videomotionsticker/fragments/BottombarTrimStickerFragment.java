/*
 * Shows the stickers placed on a video as a horizontal row of GIF thumbnails and lets the user
 * pick one and set its start and finish time with a range seek bar. The sticker list, the selected
 * index and the list of stickers that Cancel drops are static, so all instances share them and
 * they outlive any one instance. onCreate appends a passed-in sticker to the shared list and
 * selects it. initData fills the bar and the row and needs the bar that initView creates, keeping
 * the selected sticker inside the video trim range held in Var. Thumbnail clicks go through
 * onStickerSelected, and the buttons and each valid selection are reported to the host activity
 * through OnFragmentInteractionListener.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.bases.BaseFragment;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.models.StickerModel;
import com.evlalor.videomotionsticker.utils.DateUtil;
import com.evlalor.videomotionsticker.widgets.imageviews.RangeStickerSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BottombarTrimStickerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BottombarTrimStickerFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_DURATION = "param1";
    /**
     * Bundle keys for the duration and the sticker, written by newInstance and read back in
     * onCreate.
     */
    private static final String ARG_STICKER = "param2";
    private TextView txvFragmentBottombarTrimStickerMinTime;
    private TextView txvFragmentBottombarTrimStickerMaxTime;
    private RelativeLayout rllFragmentBottombarTrimStickerRangevideo;
    private HorizontalScrollView hsvFragmentBottombarTrimSticker;
    private LinearLayout lnlFragmentBottombarTrimStickerItem;
    /**
     * Spans 0 to the video duration; its two thumbs edit the start and finish of the selected
     * sticker.
     */
    private RangeStickerSeekBar<Integer> seekBar;
    /**
     * One marker per row, added in the same loop as the rows, so index i here matches row i in the
     * strip and sticker i in mListStickerModel.
     */
    private List<ImageView> mListSelectedView = new ArrayList<>();
    /**
     * Row view of each sticker, used to take that row out of the strip when its sticker is
     * deleted.
     */
    private HashMap<StickerModel, View> mHashMapRootView = new HashMap<>();

    private ImageButton btnFragmentBottombarTrimStickerSticker;
    private ImageButton btnFragmentBottombarTrimStickerCancel;
    private ImageButton btnFragmentBottombarTrimStickerApply;
    /**
     * Index of the selected sticker in mListStickerModel, or -1 for none; every read that indexes
     * the list checks it against the list size first.
     */
    public static int sPos_Selected = -1;
    /**
     * Stickers added since the last instance created without a sticker; Cancel removes them. While
     * it is null, new stickers are not recorded here.
     */
    public static List<StickerModel> mListStickerDefault;
    /**
     * All stickers on the video, in row order; being static, the list is kept when this fragment
     * is replaced.
     */
    public static List<StickerModel> mListStickerModel = new ArrayList<>();
    /**
     * Video duration from the arguments, 0 if none were given; it sets the upper end of the bar.
     */
    private int mDuaration;

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Sticker passed to newInstance; null when the fragment only shows existing stickers.
     */
    private StickerModel mCurrentStickerModel;

    public BottombarTrimStickerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param duration Duration of the video.
     * @param currentStickerModel Sticker being added, or null.
     * @return A new instance of fragment BottombarTrimStickerFragment.
     */
    public static BottombarTrimStickerFragment newInstance(int duration, StickerModel currentStickerModel) {
        BottombarTrimStickerFragment fragment = new BottombarTrimStickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION, duration);
        args.putSerializable(ARG_STICKER, currentStickerModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDuaration = getArguments().getInt(ARG_DURATION);
            mCurrentStickerModel = (StickerModel) getArguments().getSerializable(ARG_STICKER);
            // A new sticker starts out covering the whole trim range, is appended and becomes the
            // selection; for example, with two stickers already present, sPos_Selected becomes 2.
            if (mCurrentStickerModel != null) {
                mCurrentStickerModel.setStartTime(Var.sValue_Trim_Left);
                mCurrentStickerModel.setFinishTime(Var.sValue_Trim_Right);
                mListStickerModel.add(mCurrentStickerModel);
                sPos_Selected = mListStickerModel.size() - 1;
                if (mListStickerDefault != null) {
                    mListStickerDefault.add(mCurrentStickerModel);
                }
            } else {
                // Opening with no sticker starts a fresh Cancel list, so the stickers added after
                // this are the ones Cancel undoes.
                mListStickerDefault = new ArrayList<>();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottombar_trim_sticker, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host without the interface fail when the fragment attaches, with a
            // clear message, instead of on the first click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * type is 0 for Cancel, 1 for Apply and 2 for the sticker button, as sent by onClick.
         */
        void onFragmentBottomBarTrimStickerClicked(int type);

        /**
         * Called on Cancel with the stickers about to be removed, before that list is cleared.
         */
        void onFragmentBottomBarTrimStickerDelDefaultSticker(List<StickerModel> pListStickerDefault);

        /**
         * Called with the sticker chosen in onStickerSelected, only when its index is in range.
         */
        void onFragmentBottomBarTrimStickerClicked(StickerModel currentStickerModel);
    }

    @Override
    public void initView(View pView) {
        //find view
        rllFragmentBottombarTrimStickerRangevideo = pView.findViewById(R.id.rll_fragment_bottombar_trim_sticker__rangevideo);
        txvFragmentBottombarTrimStickerMinTime = pView.findViewById(R.id.txv_fragment_bottombar_trim_sticker__min_time);
        txvFragmentBottombarTrimStickerMaxTime = pView.findViewById(R.id.txv_fragment_bottombar_trim_sticker__max_time);
        hsvFragmentBottombarTrimSticker = pView.findViewById(R.id.hsv_fragment_bottombar_trim_sticker);
        lnlFragmentBottombarTrimStickerItem = pView.findViewById(R.id.lnl_fragment_bottombar_trim_sticker__item);
        btnFragmentBottombarTrimStickerSticker = pView.findViewById(R.id.btn_fragment_bottombar_trim_sticker__sticker);
        btnFragmentBottombarTrimStickerCancel = pView.findViewById(R.id.btn_fragment_bottombar_trim_sticker__cancel);
        btnFragmentBottombarTrimStickerApply = pView.findViewById(R.id.btn_fragment_bottombar_trim_sticker__apply);
        //set listener
        btnFragmentBottombarTrimStickerCancel.setOnClickListener(this);
        btnFragmentBottombarTrimStickerApply.setOnClickListener(this);
        btnFragmentBottombarTrimStickerSticker.setOnClickListener(this);


        // Created in code rather than in the layout; initData sets its values, so initData must
        // run after this.
        seekBar = new RangeStickerSeekBar<>(0, mDuaration, getActivity());
        seekBar.setOnRangeSeekBarChangeListener(new RangeStickerSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeStickerSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Drags only write to a sticker when the selection points into the list; with none
                // selected the labels also stay unchanged.
                if (sPos_Selected != -1 && mListStickerModel.size() > 0 && sPos_Selected < mListStickerModel.size()) {
                    mListStickerModel.get(sPos_Selected).setStartTime(minValue);
                    mListStickerModel.get(sPos_Selected).setFinishTime(maxValue);
                    txvFragmentBottombarTrimStickerMinTime.setText(DateUtil.converLongTimeToStr(minValue));
                    txvFragmentBottombarTrimStickerMaxTime.setText(DateUtil.converLongTimeToStr(maxValue));
                }
            }
        });

        rllFragmentBottombarTrimStickerRangevideo.addView(seekBar);
    }

    @Override
    public void initData() {
        // The bar and labels first show the whole trim range; the selected sticker's range then
        // narrows the bar, but the labels keep the trim values until the bar moves.
        seekBar.setSelectedMinValue(Var.sValue_Trim_Left);
        seekBar.setSelectedMaxValue(Var.sValue_Trim_Right);
        txvFragmentBottombarTrimStickerMinTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Left));
        txvFragmentBottombarTrimStickerMaxTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Right));

        if (sPos_Selected != -1 && mListStickerModel.size() > 0 && sPos_Selected < mListStickerModel.size()) {
            // This clamps the stored range into the trim range. With a trim of 2000..8000, a
            // sticker at 1000..9000 becomes 2000..8000 on the bar and in the model, while a
            // sticker at 3000..7000 is shown as it is.
            if (Var.sValue_Trim_Left > mListStickerModel.get(sPos_Selected).getStartTime()) {
                seekBar.setSelectedMinValue(Var.sValue_Trim_Left);
                mListStickerModel.get(sPos_Selected).setStartTime(Var.sValue_Trim_Left);
            } else {
                seekBar.setSelectedMinValue(mListStickerModel.get(sPos_Selected).getStartTime());
            }
            if (Var.sValue_Trim_Right < mListStickerModel.get(sPos_Selected).getFinishTime()) {
                seekBar.setSelectedMaxValue(Var.sValue_Trim_Right);
                mListStickerModel.get(sPos_Selected).setFinishTime(Var.sValue_Trim_Right);
            } else {
                seekBar.setSelectedMaxValue(mListStickerModel.get(sPos_Selected).getFinishTime());
            }
        }


        View lViewRoot;
        int i = 0;
        for (StickerModel sticker : mListStickerModel) {
            // One row per sticker; i is its index in the list, used for the click handler and to
            // mark the selection.
            lViewRoot = LayoutInflater.from(getActivity()).inflate(R.layout.item_hsv_thumb, null);
            GifImageView lGifImageView = lViewRoot.findViewById(R.id.gpi_item_hsv_thumb__sticker);
            ImageView lImageviewSelected = lViewRoot.findViewById(R.id.img_item_hsv_thumb__selected);
            lViewRoot.setOnClickListener(new ImageItemClick(i));
            GifDrawable lGifFromAfd = null;
            // An asset that cannot be opened leaves the drawable null, so the row is still added
            // with an empty thumbnail and the indexes stay aligned.
            try {
                AssetFileDescriptor lOpenFd = getActivity().getAssets().openFd(sticker.getThumb());
                lGifFromAfd = new GifDrawable(lOpenFd);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lGifImageView.setImageDrawable(lGifFromAfd);
            lnlFragmentBottombarTrimStickerItem.addView(lViewRoot);
            mHashMapRootView.put(sticker, lViewRoot);
            mListSelectedView.add(lImageviewSelected);
            // Only the selected row's marker is made visible; the others keep the visibility set
            // in the item layout.
            if (sPos_Selected == i) {
                lImageviewSelected.setVisibility(View.VISIBLE);
            }
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel drops the recorded new stickers before telling the host; Apply and the sticker
        // button only report.
        if (v == btnFragmentBottombarTrimStickerCancel) {
            delDefaultSticker();
            mListener.onFragmentBottomBarTrimStickerClicked(0);
        } else if (v == btnFragmentBottombarTrimStickerApply) {
            mListener.onFragmentBottomBarTrimStickerClicked(1);
        } else if (v == btnFragmentBottombarTrimStickerSticker) {
            mListener.onFragmentBottomBarTrimStickerClicked(2);
        }
    }

    public void delSticker(StickerModel currentStickerModel) {
        // The row's marker goes with it, so markers keep the places of the rows that remain.
        mListSelectedView.remove(mListStickerModel.indexOf(currentStickerModel));
        // indexOf above must run before this removal; after it the sticker is gone and the lookup
        // gives -1.
        mListStickerModel.remove(currentStickerModel);
        lnlFragmentBottombarTrimStickerItem.removeView(mHashMapRootView.get(currentStickerModel));
    }

    public void delDefaultSticker() {
        // With no default list, Cancel leaves every sticker in place.
        if (mListStickerDefault == null) {
            return;
        }
        // The host gets the same list object while it still holds the stickers; the clear below
        // empties it for anyone keeping that reference.
        mListener.onFragmentBottomBarTrimStickerDelDefaultSticker(mListStickerDefault);

        for (StickerModel mStickerModel : mListStickerDefault) {
            // Only stickers that have a row here are removed from the strip, the map and the
            // shared list.
            if (mHashMapRootView.get(mStickerModel) != null) {
                lnlFragmentBottombarTrimStickerItem.removeView(mHashMapRootView.get(mStickerModel));
                mHashMapRootView.remove(mStickerModel);
                mListStickerModel.remove(mStickerModel);
            }
        }
        // Emptied so that a second Cancel has nothing to remove.
        mListStickerDefault.clear();
    }

    public void onStickerSelected(int posSticker, int type) {
        // Stored even when out of range; an index of -1 hides every marker and skips the clamp and
        // the host call.
        sPos_Selected = posSticker;
        for (int i = 0; i < mListSelectedView.size(); i++) {
            if (i == sPos_Selected) {
                mListSelectedView.get(i).setVisibility(View.VISIBLE);
            } else {
                mListSelectedView.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // Same clamp as in initData, so switching to a sticker pulls its range inside the current
        // trim range.
        if (sPos_Selected < mListStickerModel.size() && sPos_Selected >= 0) {
            if (Var.sValue_Trim_Left > mListStickerModel.get(sPos_Selected).getStartTime()) {
                seekBar.setSelectedMinValue(Var.sValue_Trim_Left);
                mListStickerModel.get(sPos_Selected).setStartTime(Var.sValue_Trim_Left);
            } else {
                seekBar.setSelectedMinValue(mListStickerModel.get(sPos_Selected).getStartTime());
            }
            if (Var.sValue_Trim_Right < mListStickerModel.get(sPos_Selected).getFinishTime()) {
                seekBar.setSelectedMaxValue(Var.sValue_Trim_Right);
                mListStickerModel.get(sPos_Selected).setFinishTime(Var.sValue_Trim_Right);
            } else {
                seekBar.setSelectedMaxValue(mListStickerModel.get(sPos_Selected).getFinishTime());
            }
        }

        // type 1: newly added sticker shows the video trim range
        if (type == 1) {
            txvFragmentBottombarTrimStickerMinTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Left));
            txvFragmentBottombarTrimStickerMaxTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Right));
        } else if (sPos_Selected >= 0 && sPos_Selected < mListStickerModel.size()) {
            txvFragmentBottombarTrimStickerMinTime.setText(DateUtil.converLongTimeToStr(mListStickerModel.get(sPos_Selected).getStartTime()));
            txvFragmentBottombarTrimStickerMaxTime.setText(DateUtil.converLongTimeToStr(mListStickerModel.get(sPos_Selected).getFinishTime()));
        }

        // The host hears about the selection only for a valid index.
        if (sPos_Selected >= 0 && sPos_Selected < mListStickerModel.size()) {
            mListener.onFragmentBottomBarTrimStickerClicked(mListStickerModel.get(sPos_Selected));
        }
    }

    public class ImageItemClick implements View.OnClickListener {

        /**
         * This is the index fixed when the row was built. A click uses the row's place at that
         * time instead, since rows before it may have been removed.
         */
        private int clickPostion;

        public ImageItemClick(int postion) {
            this.clickPostion = postion;
        }

        @Override
        public void onClick(View v) {
            // Passes type 0 so the labels show the tapped sticker's own range.
            onStickerSelected(lnlFragmentBottombarTrimStickerItem.indexOfChild(v), 0);
        }
    }
}
