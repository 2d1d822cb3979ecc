/*
 * Lets the user choose the part of the video to keep with a range seek bar that spans 0 to the
 * duration passed to newInstance. Each drag writes the new bounds straight into the shared
 * Var.sValue_Trim_Left and Var.sValue_Trim_Right and forwards them to the host; the sticker bar
 * also reads these values as its limits. The bounds in place when the view was built are saved so
 * that Cancel can put them back, while Done keeps the bar's values. onCreate reads the duration,
 * then onViewCreated finds the views and builds the bar, so the bar exists only after the view is
 * created.
 */
package com.evlalor.videomotionsticker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.configs.Constant;
import com.evlalor.videomotionsticker.configs.Var;
import com.evlalor.videomotionsticker.utils.DateUtil;
import com.evlalor.videomotionsticker.widgets.imageviews.RangeSeekBar;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BottombarTrimVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BottombarTrimVideoFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_DURATION = Constant.KEY_DUARATION_TRIMVIDEO;
    private TextView txvFragmentBottombarTrimVideoMinTime;
    private TextView txvFragmentBottombarTrimVideoMaxTime;
    private RelativeLayout rllFragmentBottombarTrimVideoRangevideo;
    private ImageButton imbFragmentBottombarTrimVideoCancel;
    private ImageButton imbFragmentBottombarTrimVideoDone;
    /**
     * Video duration from the arguments, 0 if none were given.
     */
    private int mDuaration;
    /**
     * Trim bounds saved in intitData before any drag, restored by Cancel.
     */
    private int mMinDefault;
    private int mMaxDefault;

    private OnFragmentInteractionListener mListener;
    /**
     * Created in onPrepared rather than in the layout, so it is null until onViewCreated has run.
     */
    private RangeSeekBar<Integer> seekBar;

    public BottombarTrimVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment BottombarTrimVideoFragment.
     */
    public static BottombarTrimVideoFragment newInstance(int duration) {
        BottombarTrimVideoFragment fragment = new BottombarTrimVideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION, duration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDuaration = getArguments().getInt(ARG_DURATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottombar_trim_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because intitData writes to the label views it finds.
        initView(view);
        intitData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host without the interface fail when the fragment attaches, with a
            // clear message.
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
         * status is 0 for Cancel and 1 for Done.
         */
        void onFragmentBottomBarClicked(int status);
        void onbottombarTrimVideoSeekbarChangeInteraction(RangeSeekBar<?> bar, Integer minValue, Integer maxValue);
    }

    private void initView(View pView) {
        //find view
        rllFragmentBottombarTrimVideoRangevideo = pView.findViewById(R.id.rll_fragment_bottombar_trim_video__rangevideo);
        imbFragmentBottombarTrimVideoCancel = pView.findViewById(R.id.imb_fragment_bottombar_trim_video__cancel);
        imbFragmentBottombarTrimVideoDone = pView.findViewById(R.id.imb_fragment_bottombar_trim_video__done);
        txvFragmentBottombarTrimVideoMinTime = pView.findViewById(R.id.txv_fragment_bottombar_trim_video__min_time);
        txvFragmentBottombarTrimVideoMaxTime = pView.findViewById(R.id.txv_fragment_bottombar_trim_video__max_time);
        //set listen
        imbFragmentBottombarTrimVideoCancel.setOnClickListener(this);
        imbFragmentBottombarTrimVideoDone.setOnClickListener(this);
    }

    private void intitData() {
        // Builds the bar first, since the lines below set its values.
        onPrepared(mDuaration);
        // Saved before the listener can change the globals, so Cancel has the starting range.
        mMinDefault = Var.sValue_Trim_Left;
        mMaxDefault = Var.sValue_Trim_Right;
        seekBar.setSelectedMinValue(Var.sValue_Trim_Left);
        seekBar.setSelectedMaxValue(Var.sValue_Trim_Right);
        txvFragmentBottombarTrimVideoMinTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Left));
        txvFragmentBottombarTrimVideoMaxTime.setText(DateUtil.converLongTimeToStr(Var.sValue_Trim_Right));
    }

    @Override
    public void onClick(View v) {
        if (v == imbFragmentBottombarTrimVideoCancel) {
            // Restores the saved range and reports it to the host. For example, starting at
            // 0..10000 and dragging to 2000..7000 leaves the globals at 2000..7000, and Cancel
            // sets them back to 0..10000.
            Var.sValue_Trim_Left = mMinDefault;
            Var.sValue_Trim_Right = mMaxDefault;
            mListener.onbottombarTrimVideoSeekbarChangeInteraction(seekBar, Var.sValue_Trim_Left, Var.sValue_Trim_Right);
            mListener.onFragmentBottomBarClicked(0);
        } else if (v == imbFragmentBottombarTrimVideoDone) {
            // Keeps the bar's current selection as the trim range.
            Var.sValue_Trim_Left = seekBar.getSelectedMinValue();
            Var.sValue_Trim_Right = seekBar.getSelectedMaxValue();
            mListener.onFragmentBottomBarClicked(1);
        }
    }

    public void onPrepared(int duaration) {
        // Builds a new bar spanning 0 to duaration and adds it to the container below.
        seekBar = new RangeSeekBar<>(0, duaration, getActivity());
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // The globals follow every change at once, so the range is live before Done;
                // Cancel relies on mMinDefault and mMaxDefault to undo it.
                Var.sValue_Trim_Left = minValue;
                Var.sValue_Trim_Right = maxValue;
                mListener.onbottombarTrimVideoSeekbarChangeInteraction(bar, minValue, maxValue);
                txvFragmentBottombarTrimVideoMinTime.setText(DateUtil.converLongTimeToStr(minValue));
                txvFragmentBottombarTrimVideoMaxTime.setText(DateUtil.converLongTimeToStr(maxValue));
            }
        });
        rllFragmentBottombarTrimVideoRangevideo.addView(seekBar);
    }
}
