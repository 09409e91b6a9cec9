/*
 * Built through create with a fragment and a RadioGroup, then set as a click listener; the stored
 * pair stays fixed for the listener's life, so showLowQualityWarning always receives that group,
 * whatever view fired.
 */
package com.zalbera.ui.fragment;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Pairs each click with a RadioGroup fixed at creation; showLowQualityWarning gets the group first and the
 * clicked view second.
 */
final class LowQualityWarningClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;
    private final RadioGroup group;

    private LowQualityWarningClickListener(LocalPhotoFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment, RadioGroup group) {
        return new LowQualityWarningClickListener(fragment, group);
    }

    @Override
    public void onClick(View v) {
        fragment.showLowQualityWarning(group, v);
    }
}
