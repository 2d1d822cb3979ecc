/*
 * Inflates the editor's tool bar and turns a tap on one of its three buttons into a numbered call
 * to the host activity. The host must implement OnFragmentInteractionListener, which is checked
 * when the fragment is attached. The listener is dropped on detach, so clicks reach the host only
 * between onAttach and onDetach.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlalor.videomotionsticker.R;

/**
 * The editor's tool bar: Sticker, Trim and Save report 3, 4 and 5 to the host.
 */
public class BottomToolFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private View imbFragmentBottomToolSticker;
    private View imbFragmentBottomToolTrim;
    private View imbFragmentBottomToolSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_tool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imbFragmentBottomToolSticker = view.findViewById(R.id.imb_fragment_bottom_tool__sticker);
        imbFragmentBottomToolTrim = view.findViewById(R.id.imb_fragment_bottom_tool__trim);
        imbFragmentBottomToolSave = view.findViewById(R.id.imb_fragment_bottom_tool__save);
        imbFragmentBottomToolSticker.setOnClickListener(this);
        imbFragmentBottomToolTrim.setOnClickListener(this);
        imbFragmentBottomToolSave.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here, at attach time, with a
            // ClassCastException naming the activity rather than on the first click.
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

    @Override
    public void onClick(View v) {
        // Views are matched by identity with the ones found in onViewCreated, so a click from any
        // other view sends nothing.
        if (v == imbFragmentBottomToolSticker) {
            mListener.onBottomToolFragmentClicked(3);
        } else if (v == imbFragmentBottomToolTrim) {
            mListener.onBottomToolFragmentClicked(4);
        } else if (v == imbFragmentBottomToolSave) {
            mListener.onBottomToolFragmentClicked(5);
        }
    }

    public interface OnFragmentInteractionListener {
        void onBottomToolFragmentClicked(int pos);
    }
}
