/*
 * Wraps a LocalPhotoFragment as an rx Action1, so each item a subscriber receives is handed to
 * onPhotoChanged on the thread that invokes call.
 */
package com.zalbera.ui.fragment;

import rx.functions.Action1;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Lets onPhotoChanged run as an item action; the argument is cast to PhotoEntity, failing with
 * ClassCastException otherwise.
 */
final class PhotoChangedAction implements Action1 {
  private final LocalPhotoFragment fragment;

  private PhotoChangedAction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(LocalPhotoFragment fragment) {
    return new PhotoChangedAction(fragment);
  }

  @Override
  public void call(Object photoEntity) {
    fragment.onPhotoChanged((PhotoEntity) photoEntity);
  }
}
