/*
 * Builds one grid page of stickers whose category comes from the position argument set by
 * newInstance. When the view is created, the position picks a sticker list from MyDataModel. A
 * grid adapter draws each sticker's thumb as a GIF read from the assets. A tap passes the chosen
 * StickerModel to the host activity, which must implement OnFragmentInteractionListener.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.models.MyDataModel;
import com.evlalor.videomotionsticker.models.StickerModel;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * One page of the sticker pager: page 0, 1 and 2 show the cartoon, comic and sensation stickers
 * by their thumbs; a tap hands the sticker to the host.
 */
public class ListStickerFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private OnFragmentInteractionListener mListener;
    private List<StickerModel> mListSticker;

    /**
     * The position travels in the arguments bundle, which the framework keeps across re-creation,
     * and onViewCreated reads it back.
     */
    public static ListStickerFragment newInstance(int position) {
        ListStickerFragment fragment = new ListStickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switch (getArguments().getInt(ARG_POSITION)) {
            case 0:
                mListSticker = MyDataModel.getCartoonSticker(getActivity());
                break;
            case 1:
                mListSticker = MyDataModel.getComicSticker(getActivity());
                break;
            // Any position other than 0 or 1, negative ones included, falls back to the sensation
            // list.
            default:
                mListSticker = MyDataModel.getSensationSticker(getActivity());
                break;
        }
        GridView grvFragmentListSticker = view.findViewById(R.id.grv_fragment_list_sticker);
        grvFragmentListSticker.setAdapter(new StickerAdapter());
        grvFragmentListSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes the same list the adapter shows, so the tapped thumb
                // and the model handed over match.
                mListener.onItemClick(mListSticker.get(position));
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onItemClick(StickerModel stickerModel);
    }

    /**
     * Each cell is one ImageView, and the count and items come straight from mListSticker, so the
     * list must be set before the adapter is attached, as onViewCreated does.
     */
    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListSticker.size();
        }

        @Override
        public Object getItem(int position) {
            return mListSticker.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is; the grid only recycles views this adapter made,
            // so the cast holds.
            ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getActivity());
            // 8 dp of padding in pixels, so a density-2 screen gets 16 px.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding);
            try {
                // The thumb's asset path is opened as a file descriptor and decoded as an animated
                // GIF, making a new drawable on every call.
                imageView.setImageDrawable(new GifDrawable(getActivity().getAssets().openFd(mListSticker.get(position).getThumb())));
            } catch (IOException e) {
                // An unreadable thumb leaves the cell empty rather than showing a recycled view's
                // old image.
                imageView.setImageDrawable(null);
            }
            return imageView;
        }
    }
}
