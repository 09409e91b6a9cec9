/*
 * Holds a LocalPhotoFragment so hideHint can be posted or scheduled as a Runnable; each run calls
 * it once.
 */
package com.zalbera.ui.fragment;

/**
 * Running this only calls hideHint on the fragment.
 */
final class HideHintTask implements Runnable {
  private final LocalPhotoFragment fragment;

  private HideHintTask(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(LocalPhotoFragment fragment) {
    return new HideHintTask(fragment);
  }

  @Override
  public void run() {
    this.fragment.hideHint();
  }
}
