package com.zalbera.ui.fragment;

import com.annimon.stream.function.Consumer;

import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;

/**
 * Same shape as ResetUploadStateAction but forwards to deleteFiles; the DAO is fixed when create is
 * called.
 */
final class FragmentDaoEntityAction implements Consumer {
  private final PhotoEntityDao dao;

  private FragmentDaoEntityAction(PhotoEntityDao dao) {
    this.dao = dao;
  }

  public static Consumer create(PhotoEntityDao dao) {
    return new FragmentDaoEntityAction(dao);
  }

  @Override
  public void accept(Object photoEntity) {
    LocalPhotoFragment.deleteFiles(dao, (PhotoEntity) photoEntity);
  }
}
