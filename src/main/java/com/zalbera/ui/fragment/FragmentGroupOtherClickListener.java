package com.zalbera.ui.fragment;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Like FragmentGroupClickListener but routes to showLargeFileWarning; the captured RadioGroup is
 * passed ahead of the clicked view.
 */
final class FragmentGroupOtherClickListener implements View.OnClickListener {
    private final LocalPhotoFragment fragment;
    private final RadioGroup group;

    private FragmentGroupOtherClickListener(LocalPhotoFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static View.OnClickListener create(LocalPhotoFragment fragment, RadioGroup group) {
        return new FragmentGroupOtherClickListener(fragment, group);
    }

    @Override
    public void onClick(View v) {
        fragment.showLargeFileWarning(group, v);
    }
}
