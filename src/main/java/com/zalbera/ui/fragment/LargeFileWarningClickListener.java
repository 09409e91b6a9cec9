/*
 * Built through create with a fragment and a RadioGroup; every click, whichever view it comes
 * from, reaches showLargeFileWarning with that same stored group, so one listener can be set on
 * several views.
 */
package com.zalbera.ui.fragment;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Like LowQualityWarningClickListener but routes to showLargeFileWarning; the captured RadioGroup is
 * passed ahead of the clicked view.
 */
final class LargeFileWarningClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;
    private final RadioGroup group;

    private LargeFileWarningClickListener(LocalPhotoFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment, RadioGroup group) {
        return new LargeFileWarningClickListener(fragment, group);
    }

    @Override
    public void onClick(View v) {
        fragment.showLargeFileWarning(group, v);
    }
}
