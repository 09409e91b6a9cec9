package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Each click goes to applyResolutionMid with the clicked view; no state is kept besides the fragment.
 */
final class FragmentExtraClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;

    private FragmentExtraClickListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment) {
        return new FragmentExtraClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.applyResolutionMid(v);
    }
}
