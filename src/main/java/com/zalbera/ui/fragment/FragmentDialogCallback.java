package com.zalbera.ui.fragment;

/**
 * Adapts the dialog callback to the fragment; dialog and which are forwarded unchanged to
 * onUploadConfirmed on every call.
 */
final class FragmentDialogCallback implements com.afollestad.materialdialogs.g_2.j_2 {
  private final LocalPhotoFragment fragment;

  private FragmentDialogCallback(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static com.afollestad.materialdialogs.g_2.j_2 create(LocalPhotoFragment fragment) {
    return new FragmentDialogCallback(fragment);
  }

  @Override
  public void a(com.afollestad.materialdialogs.g_2 dialog, com.afollestad.materialdialogs.c_2 which) {
    fragment.onUploadConfirmed(dialog, which);
  }
}
