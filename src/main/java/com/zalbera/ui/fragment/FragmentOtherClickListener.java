package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Stateless apart from the fragment; each click goes to applyFilterUploaded with the clicked view.
 */
final class FragmentOtherClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;

    private FragmentOtherClickListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment) {
        return new FragmentOtherClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.applyFilterUploaded(v);
    }
}
