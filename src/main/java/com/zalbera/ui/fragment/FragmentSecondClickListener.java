package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Forwards clicks to onUploadModeManual with the clicked view; keeps only a reference to the fragment.
 */
final class FragmentSecondClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;

    private FragmentSecondClickListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment) {
        return new FragmentSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onUploadModeManual(v);
    }
}
