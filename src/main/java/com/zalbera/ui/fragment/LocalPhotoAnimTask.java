package com.zalbera.ui.fragment;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Captures a photo and its start coordinates so a progress update can be posted as a Runnable and
 * run later with the same values.
 */
final class LocalPhotoAnimTask implements Runnable {
  private final UploadProgressCallback owner;
  private final PhotoEntity photo;
  private final float startX;
  private final float startY;

  private LocalPhotoAnimTask(UploadProgressCallback owner, PhotoEntity photo, float startX, float startY) {
    this.owner = owner;
    this.photo = photo;
    this.startX = startX;
    this.startY = startY;
  }

  public static Runnable create(UploadProgressCallback owner, PhotoEntity photo, float startX, float startY) {
    return new LocalPhotoAnimTask(owner, photo, startX, startY);
  }

  @Override
  public void run() {
    this.owner.updateProgress(this.photo, this.startX, this.startY);
  }
}
