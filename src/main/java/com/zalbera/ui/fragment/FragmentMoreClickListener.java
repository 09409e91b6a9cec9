package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Forwards the clicked view to applyFilterNone; the fragment reference is fixed when create is called.
 */
final class FragmentMoreClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;

    private FragmentMoreClickListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment) {
        return new FragmentMoreClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.applyFilterNone(v);
    }
}
