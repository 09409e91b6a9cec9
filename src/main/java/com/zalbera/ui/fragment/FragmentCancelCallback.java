package com.zalbera.ui.fragment;

/**
 * Forwards dialog and which unchanged to cancelDialog; FragmentConfirmCallback routes the same
 * arguments to confirmDialog instead.
 */
final class FragmentCancelCallback implements com.afollestad.materialdialogs.g_2.j_2 {
    private final LocalPhotoFragment fragment;

    private FragmentCancelCallback(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.afollestad.materialdialogs.g_2.j_2 create(LocalPhotoFragment fragment) {
        return new FragmentCancelCallback(fragment);
    }

    @Override
    public void a(com.afollestad.materialdialogs.g_2 dialog, com.afollestad.materialdialogs.c_2 which) {
        fragment.cancelDialog(dialog, which);
    }
}
