package com.evlalor.videomotionsticker.bases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Finds the views first, then fills them, once the fragment's view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    public abstract void initView(View view);

    public abstract void initData();
}
