/*
 * Lets an RxJava Observable be built around the fragment's waitForPhotos: each subscription hands
 * its Subscriber to that method.
 */
package com.zalbera.ui.fragment;

import rx.Subscriber;
import rx.Observable;

final class FragmentResultAction implements Observable.OnSubscribe {
  private final LocalPhotoFragment fragment;

  private FragmentResultAction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static Observable.OnSubscribe create(LocalPhotoFragment fragment) {
    return new FragmentResultAction(fragment);
  }

  @Override
  public void call(Object o) {
    // Non-Subscriber input throws ClassCastException.
    fragment.waitForPhotos((Subscriber) o);
  }
}
