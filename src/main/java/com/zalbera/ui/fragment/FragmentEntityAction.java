package com.zalbera.ui.fragment;

import functions.ItemAction;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Lets onPhotoChanged run as an item action; the argument is cast to PhotoEntity, failing with
 * ClassCastException otherwise.
 */
final class FragmentEntityAction implements ItemAction {
  private final LocalPhotoFragment fragment;

  private FragmentEntityAction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static ItemAction create(LocalPhotoFragment fragment) {
    return new FragmentEntityAction(fragment);
  }

  @Override
  public void call(Object photoEntity) {
    fragment.onPhotoChanged((PhotoEntity) photoEntity);
  }
}
