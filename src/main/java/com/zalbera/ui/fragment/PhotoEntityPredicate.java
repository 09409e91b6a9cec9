package com.zalbera.ui.fragment;

import functional.ServiceEntityFilter;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Stateless, so one shared instance serves all callers.
 */
final class PhotoEntityPredicate implements ServiceEntityFilter {
  private static final PhotoEntityPredicate INSTANCE = new PhotoEntityPredicate();

  private PhotoEntityPredicate() {
  }

  public static ServiceEntityFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean test(Object object) {
    // Non-PhotoEntity arguments throw ClassCastException.
    return LocalPhotoFragment.matchesPhoto((PhotoEntity) object);
  }
}
