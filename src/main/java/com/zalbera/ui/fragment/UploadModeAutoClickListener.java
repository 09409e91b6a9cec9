/*
 * One instance, made by create, may be set on any number of views; every click is forwarded to the
 * fragment without debouncing or any check of its state.
 */
package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Forwards the clicked view to onUploadModeAuto; holds no state besides the fragment.
 */
final class UploadModeAutoClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;

    private UploadModeAutoClickListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment) {
        return new UploadModeAutoClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onUploadModeAuto(v);
    }
}
