package com.zalbera.ui.fragment;

import functions.ItemFunction;

import com.zalbera.model.entity.PhotoEntity;

final class FragmentEntityFunction implements ItemFunction {
  private final LocalPhotoFragment fragment;

  private FragmentEntityFunction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  public static ItemFunction create(LocalPhotoFragment fragment) {
    return new FragmentEntityFunction(fragment);
  }

  @Override
  public Object apply(Object photoEntity) {
    // Whatever toUploadKey returns is passed back as is; non-PhotoEntity input throws
    // ClassCastException.
    return fragment.toUploadKey((PhotoEntity) photoEntity);
  }
}
