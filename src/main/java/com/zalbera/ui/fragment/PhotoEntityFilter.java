/*
 * Stream predicate that keeps PhotoEntity items for which the fragment's static isUploading check
 * holds.
 */
package com.zalbera.ui.fragment;

import com.annimon.stream.function.Predicate;

import com.zalbera.model.entity.PhotoEntity;

final class PhotoEntityFilter implements Predicate {
  /**
   * One shared instance is enough, since the predicate holds no state.
   */
  private static final PhotoEntityFilter INSTANCE = new PhotoEntityFilter();

  private PhotoEntityFilter() {
  }

  public static Predicate getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean test(Object object) {
    return LocalPhotoFragment.isUploading((PhotoEntity) object);
  }
}
