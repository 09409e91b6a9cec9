/*
 * Routes a MaterialDialog button press to the fragment's onUploadConfirmed, keeping only the
 * fragment given to create.
 */
package com.zalbera.ui.fragment;

final class FragmentDialogCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
  private final LocalPhotoFragment fragment;

  private FragmentDialogCallback(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(LocalPhotoFragment fragment) {
    return new FragmentDialogCallback(fragment);
  }

  @Override
  public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
    // Arguments pass through unchanged, so the fragment decides what the pressed button means.
    fragment.onUploadConfirmed(dialog, which);
  }
}
