/*
 * Routes a MaterialDialog button press to the fragment's restoreResolutionLow, passing along a
 * RadioGroup captured when create was called.
 */
package com.zalbera.ui.fragment;

import android.widget.RadioGroup;

final class FragmentGroupCancelCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private final LocalPhotoFragment fragment;
    private final RadioGroup group;

    private FragmentGroupCancelCallback(LocalPhotoFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(LocalPhotoFragment fragment, RadioGroup group) {
        return new FragmentGroupCancelCallback(fragment, group);
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // The captured group goes first, then dialog and which unchanged; the same group is used
        // on every press.
        fragment.restoreResolutionLow(group, dialog, which);
    }
}
