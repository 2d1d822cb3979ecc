/*
 * Supplies exactly three ViewPager pages, each a ListStickerFragment built from its page index.
 * Being a state adapter, it may destroy pages and recreate them through getItem.
 */
package com.evlalor.videomotionsticker.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evlalor.videomotionsticker.fragments.ListStickerFragment;

public class ViewpagerAdapter extends FragmentStatePagerAdapter {
    private int NUM_PAGES = 3;

    public ViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ListStickerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
