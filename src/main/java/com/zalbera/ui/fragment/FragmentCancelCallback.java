/*
 * Adapts a MaterialDialog button press into a call on the held fragment; the wrapper keeps no
 * state besides that reference.
 */
package com.zalbera.ui.fragment;

/**
 * Forwards dialog and which unchanged to applyResolutionHigh; FragmentConfirmCallback routes the same
 * arguments to applyResolutionLow instead.
 */
final class FragmentCancelCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private final LocalPhotoFragment fragment;

    private FragmentCancelCallback(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(LocalPhotoFragment fragment) {
        return new FragmentCancelCallback(fragment);
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // Runs on each press; nothing is checked about which, so the choice of button is left to
        // the fragment.
        fragment.applyResolutionHigh(dialog, which);
    }
}
