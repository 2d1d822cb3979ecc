/*
 * Wraps a CustomViewPager in a FrameLayout that is laid over the video. fromXml inflates it,
 * stores the FragmentManager and adds the view to the container, and openViewpager needs both
 * fields that fromXml sets. setCurrentItem moves the pager and also hands it the same index
 * through setCurrent.
 */
package com.evlalor.videomotionsticker.widgets.layouts;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlalor.videomotionsticker.R;
import com.evlalor.videomotionsticker.adapters.ViewpagerAdapter;
import com.evlalor.videomotionsticker.widgets.viewpagers.CustomViewPager;

/**
 * The sticker pager laid over the video: one page of stickers per category.
 */
public class VpgListSticker extends FrameLayout {
    private CustomViewPager mViewPager;
    private FragmentManager mFragmentManager;

    public VpgListSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the pager into the container.
     */
    public static VpgListSticker fromXml(Context context, ViewGroup container, FragmentManager fragmentManager) {
        // attachToRoot is false so that inflate returns the inflated root that the cast needs;
        // with true it would return the container, and addView below attaches the view instead.
        VpgListSticker vpgListSticker = (VpgListSticker) LayoutInflater.from(context).inflate(R.layout.partial_vpg_list_sticker, container, false);
        vpgListSticker.mFragmentManager = fragmentManager;
        vpgListSticker.mViewPager = vpgListSticker.findViewById(R.id.vpg_list_sticker);
        container.addView(vpgListSticker);
        return vpgListSticker;
    }

    public void openViewpager() {
        // Each call installs a fresh adapter, rebuilding the pages.
        mViewPager.setAdapter(new ViewpagerAdapter(mFragmentManager));
    }

    public void setShowLayout(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
        mViewPager.setCurrent(position);
    }
}
