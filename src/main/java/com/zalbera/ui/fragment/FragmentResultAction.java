package com.zalbera.ui.fragment;

import reactive.Emitter;
import reactive.Observable;

final class FragmentResultAction implements Observable.ServiceResultListener {
  private final LocalPhotoFragment fragment;

  private FragmentResultAction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static Observable.ServiceResultListener create(LocalPhotoFragment fragment) {
    return new FragmentResultAction(fragment);
  }

  @Override
  public void call(Object o) {
    // The argument must be an Emitter; anything else throws ClassCastException before the fragment
    // is reached.
    fragment.waitForPhotos((Emitter) o);
  }
}
