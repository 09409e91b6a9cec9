package com.zalbera.ui.fragment;

/**
 * Forwards to confirmDialog, so the confirm path reaches a different fragment method than
 * FragmentCancelCallback.
 */
final class FragmentConfirmCallback implements com.afollestad.materialdialogs.g_2.j_2 {
    private final LocalPhotoFragment fragment;

    private FragmentConfirmCallback(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.afollestad.materialdialogs.g_2.j_2 create(LocalPhotoFragment fragment) {
        return new FragmentConfirmCallback(fragment);
    }

    @Override
    public void a(com.afollestad.materialdialogs.g_2 dialog, com.afollestad.materialdialogs.c_2 which) {
        fragment.confirmDialog(dialog, which);
    }
}
