package com.zalbera.ui.fragment;

import android.view.View;

/**
 * Forwards every click to the fragment's applyFilterFailed, passing the clicked view unchanged.
 */
final class LocalPhotoClickListener implements View.OnClickListener {
  private final LocalPhotoFragment fragment;

  private LocalPhotoClickListener(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(LocalPhotoFragment fragment) {
    return new LocalPhotoClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    this.fragment.applyFilterFailed(v);
  }
}
