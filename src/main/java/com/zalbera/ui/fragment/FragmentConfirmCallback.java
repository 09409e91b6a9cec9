/*
 * Turns a MaterialDialog button press into a call on the fragment, with no state besides the
 * fragment reference fixed at creation.
 */
package com.zalbera.ui.fragment;

/**
 * Forwards to applyResolutionLow, so the confirm path reaches a different fragment method than
 * FragmentCancelCallback.
 */
final class FragmentConfirmCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private final LocalPhotoFragment fragment;

    private FragmentConfirmCallback(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(LocalPhotoFragment fragment) {
        return new FragmentConfirmCallback(fragment);
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // Passes dialog and which through unchanged; any handling of the pressed button is left to
        // the fragment.
        fragment.applyResolutionLow(dialog, which);
    }
}
