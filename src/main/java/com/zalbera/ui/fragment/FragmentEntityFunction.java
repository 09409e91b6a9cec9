/*
 * Wraps the fragment's uploadPhoto as a raw-typed stream Function, so each PhotoEntity in a stream
 * can be mapped through it.
 */
package com.zalbera.ui.fragment;

import com.annimon.stream.function.Function;

import com.zalbera.model.entity.PhotoEntity;

final class FragmentEntityFunction implements Function {
  private final LocalPhotoFragment fragment;

  private FragmentEntityFunction(LocalPhotoFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Each call makes a new wrapper bound to the given fragment.
   */
  public static Function create(LocalPhotoFragment fragment) {
    return new FragmentEntityFunction(fragment);
  }

  @Override
  public Object apply(Object photoEntity) {
    // Whatever uploadPhoto returns is passed back as is; non-PhotoEntity input throws
    // ClassCastException.
    return fragment.uploadPhoto((PhotoEntity) photoEntity);
  }
}
