/*
 * Bottom bar that shows a horizontal strip of sticker thumbnails loaded from assets and reports
 * picks to the host activity. initData inflates one item per sticker path from MyDataModel. Each
 * item's selection marker is kept in mListSelectedSticker at the same index as its sticker, and
 * index 0 starts marked. Tapping an item shows only its marker and passes that index to the
 * listener. The cancel button sends 0 to onFragmentBottomBarClicked. initView must run before
 * initData, because items are added to the layout initView finds.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.bases.BaseFragment;
import com.evlalor.videomotionsticker.models.MyDataModel;
import com.evlalor.videomotionsticker.utils.ConvertUtils;
import com.evlalor.videomotionsticker.utils.logs.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BottombarEmojiFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private List<String> mListSticker;
    // TODO: Rename and change types and number of parameters
    public static BottombarEmojiFragment newInstance(String param1, String param2) {
        BottombarEmojiFragment fragment = new BottombarEmojiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    //List Selected Sticker
    private List<ImageView> mListSelectedSticker = new ArrayList<>();
    public BottombarEmojiFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so the two params stay null without them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    private HorizontalScrollView hsvFragmentBottombarEmoji;
    private LinearLayout lnlFragmentBottombarEmojiItem;
    private ImageButton btnFragmentBottombarEmojiCancel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottombar_emoji, container, false);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise the ClassCastException is rethrown
            // with a clearer message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a finished activity.
        mListener = null;
    }

    @Override
    public void initView(View rootView) {
        hsvFragmentBottombarEmoji = rootView.findViewById(R.id.hsv_fragment_bottombar_emoji);
        lnlFragmentBottombarEmojiItem = rootView.findViewById(R.id.lnl_fragment_bottombar_emoji__item);
        btnFragmentBottombarEmojiCancel = rootView.findViewById(R.id.btn_fragment_bottombar_emoji__cancel);
        btnFragmentBottombarEmojiCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mListSticker = MyDataModel.getTitleSticker(getActivity());
        for (int i = 0; i < mListSticker.size(); i++) {
            // Inflated with no parent; the view is attached a few lines below through addView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_hsv_sticker, null);
            ImageView imgItemHsvFilterFilter = view.findViewById(R.id.gpi_item_hsv_filter__filter);
            ImageView imgItemHsvFilterSelected = view.findViewById(R.id.img_item_hsv_filter__selected);
            imgItemHsvFilterFilter.setImageDrawable(ConvertUtils.convertAssetImageToDrawable(getActivity(), mListSticker.get(i)));
            // Each click handler captures its own index i, which is the position reported on tap.
            view.setOnClickListener(new ImageItemClick(i));
            mListSelectedSticker.add(imgItemHsvFilterSelected);
            lnlFragmentBottombarEmojiItem.addView(view);
            // The first sticker starts marked, but no callback is sent for it.
            if (i == 0) {
                imgItemHsvFilterSelected.setVisibility(View.VISIBLE);
            }
        }
        LogUtil.getLogger().d("BottombarEmoji", "finish loading");
    }

    @Override
    public void onClick(View v) {
        if (v == btnFragmentBottombarEmojiCancel) {
            // Cancel always reports position 0, whichever sticker is marked.
            mListener.onFragmentBottomBarClicked(0);
        }
    }
    /**
     * Hides every marker, including the first, so nothing shows as selected after a sticker is
     * added.
     */
    public void addStickerFinished(){
        for (int i = 0; i < mListSelectedSticker.size(); i++) {
            mListSelectedSticker.get(i).setVisibility(View.INVISIBLE);
        }
    }
    public interface OnFragmentInteractionListener {
        void onBottomBarEmojiFragmentItemClickedInteraction(int pos);
        void onFragmentBottomBarClicked(int pos);
    }

    /**
     * Inner class, so it reads the fragment's marker list and listener directly.
     */
    public class ImageItemClick implements View.OnClickListener {
        private int clickPostion;

        public ImageItemClick(int postion) {
            clickPostion = postion;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < mListSelectedSticker.size(); i++) {
                // Goes through all markers: only the clicked index becomes visible and fires the
                // callback, once per tap, even if it was already selected.
                if (i == clickPostion) {
                    mListSelectedSticker.get(i).setVisibility(View.VISIBLE);
                    //send callback
                    mListener.onBottomBarEmojiFragmentItemClickedInteraction(clickPostion);
                } else {
                    mListSelectedSticker.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
