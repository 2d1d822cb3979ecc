/*
 * Abstract activity base that implements every editor fragment's listener interface, so one
 * subclass can host them all. Fragments such as BottombarEmojiFragment cast the host to their
 * listener in onAttach and throw if it does not implement it.
 */
package com.evlalor.videomotionsticker.bases;

import android.support.v7.app.AppCompatActivity;

import com.evlalor.videomotionsticker.fragments.BottomToolFragment;
import com.evlalor.videomotionsticker.fragments.BottombarEmojiFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimStickerFragment;
import com.evlalor.videomotionsticker.fragments.BottombarTrimVideoFragment;
import com.evlalor.videomotionsticker.fragments.ContentVideoFragment;
import com.evlalor.videomotionsticker.fragments.ListStickerFragment;

public abstract class BaseActivity extends AppCompatActivity implements BottomToolFragment.OnFragmentInteractionListener, ContentVideoFragment.OnFragmentInteractionListener,
        BottombarTrimVideoFragment.OnFragmentInteractionListener, BottombarEmojiFragment.OnFragmentInteractionListener, ListStickerFragment.OnFragmentInteractionListener
        , BottombarTrimStickerFragment.OnFragmentInteractionListener {
}
