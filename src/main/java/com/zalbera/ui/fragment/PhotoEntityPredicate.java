/*
 * Stream predicate that keeps PhotoEntity items passing the fragment's static isUploadPending
 * check.
 */
package com.zalbera.ui.fragment;

import com.annimon.stream.function.Predicate;

import com.zalbera.model.entity.PhotoEntity;

final class PhotoEntityPredicate implements Predicate {
  private static final PhotoEntityPredicate INSTANCE = new PhotoEntityPredicate();

  private PhotoEntityPredicate() {
  }

  public static Predicate getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean test(Object object) {
    // Input that is not a PhotoEntity throws ClassCastException.
    return LocalPhotoFragment.isUploadPending((PhotoEntity) object);
  }
}
