/*
 * Holds a PhotoEntityDao fixed at creation; each object passed to accept is cast to PhotoEntity
 * and handed with that DAO to LocalPhotoFragment.resetUploadState, so a non-PhotoEntity throws
 * ClassCastException.
 */
package com.zalbera.ui.fragment;

import com.annimon.stream.function.Consumer;

import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;

/**
 * Binds a DAO so the static resetUploadState can be used where a one-argument consumer is
 * expected.
 */
final class ResetUploadStateAction implements Consumer {
  private final PhotoEntityDao dao;

  private ResetUploadStateAction(PhotoEntityDao dao) {
    this.dao = dao;
  }

  public static Consumer create(PhotoEntityDao dao) {
    return new ResetUploadStateAction(dao);
  }

  @Override
  public void accept(Object param) {
    LocalPhotoFragment.resetUploadState(dao, (PhotoEntity) param);
  }
}
