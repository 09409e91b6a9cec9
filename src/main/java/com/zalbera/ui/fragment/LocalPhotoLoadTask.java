package com.zalbera.ui.fragment;

/**
 * Running this only calls hideHint on the fragment.
 */
final class LocalPhotoLoadTask implements Runnable {
  private final LocalPhotoFragment fragment;

  private LocalPhotoLoadTask(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(LocalPhotoFragment fragment) {
    return new LocalPhotoLoadTask(fragment);
  }

  @Override
  public void run() {
    this.fragment.hideHint();
  }
}
