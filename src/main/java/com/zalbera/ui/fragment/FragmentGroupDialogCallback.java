/*
 * Same shape as the group cancel callback, but routes the button press to restoreResolutionHigh
 * with the RadioGroup fixed at creation.
 */
package com.zalbera.ui.fragment;

import android.widget.RadioGroup;

final class FragmentGroupDialogCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private final LocalPhotoFragment fragment;
    /**
     * Final, so every press passes the same group instance to the fragment.
     */
    private final RadioGroup group;

    private FragmentGroupDialogCallback(LocalPhotoFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(LocalPhotoFragment fragment, RadioGroup group) {
        return new FragmentGroupDialogCallback(fragment, group);
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        fragment.restoreResolutionHigh(group, dialog, which);
    }
}
