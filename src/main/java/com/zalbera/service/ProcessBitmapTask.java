/*
 * Wraps one CameraConnectService.saveThumbnail call as a Runnable. create captures the service,
 * image source, bitmap and handle, and run passes them unchanged to saveThumbnail on whatever
 * thread executes the task.
 */
package com.zalbera.service;

import android.graphics.Bitmap;

import app.media.ImageSource;

final class ProcessBitmapTask implements Runnable {

    private final CameraConnectService service;
    private final ImageSource imageSource;
    private final Bitmap bitmap;
    private final int handle;

    /**
     * Private, so instances come only from create, which hands callers the plain Runnable type.
     */
    private ProcessBitmapTask(CameraConnectService service, ImageSource imageSource, Bitmap bitmap, int handle) {
        this.service = service;
        this.imageSource = imageSource;
        this.bitmap = bitmap;
        this.handle = handle;
    }

    public static Runnable create(CameraConnectService service, ImageSource imageSource, Bitmap bitmap, int handle) {
        return new ProcessBitmapTask(service, imageSource, bitmap, handle);
    }

    @Override public void run() {
        service.saveThumbnail(imageSource, bitmap, handle);
    }
}
