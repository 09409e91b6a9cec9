/*
 * Holds only the fragment, so a single instance can be set on more than one RadioGroup; every
 * checked change is forwarded at once, with no filtering of repeated ids.
 */
package com.zalbera.ui.fragment;

import android.widget.RadioGroup;

/**
 * Passes the RadioGroup and new checkedId straight to applyPublishMode; the group comes from the
 * callback, not a field.
 */
final class PublishModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final LocalPhotoFragment fragment;

    private PublishModeChangeListener(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static RadioGroup.OnCheckedChangeListener create(LocalPhotoFragment fragment) {
        return new PublishModeChangeListener(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        fragment.applyPublishMode(group, checkedId);
    }
}
