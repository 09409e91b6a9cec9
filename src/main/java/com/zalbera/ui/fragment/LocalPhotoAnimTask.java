package com.zalbera.ui.fragment;

import com.zalbera.model.entity.PhotoEntity;

/**
 * Captures a photo and its progress and speed so a progress update can be posted as a Runnable and
 * run later with the same values.
 */
final class LocalPhotoAnimTask implements Runnable {
  private final UploadProgressCallback owner;
  private final PhotoEntity photo;
  private final float progress;
  private final float speed;

  private LocalPhotoAnimTask(UploadProgressCallback owner, PhotoEntity photo, float progress, float speed) {
    this.owner = owner;
    this.photo = photo;
    this.progress = progress;
    this.speed = speed;
  }

  public static Runnable create(UploadProgressCallback owner, PhotoEntity photo, float progress, float speed) {
    return new LocalPhotoAnimTask(owner, photo, progress, speed);
  }

  @Override
  public void run() {
    this.owner.updateProgress(this.photo, this.progress, this.speed);
  }
}
