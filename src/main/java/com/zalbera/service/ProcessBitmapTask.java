package com.zalbera.service;

import android.graphics.Bitmap;

import app.media.ImageSource;

/**
 * Holds the arguments for CameraConnectService.saveThumbnail so the call can be deferred. run()
 * makes that one call and nothing else.
 */
final class ProcessBitmapTask implements Runnable {

    private final CameraConnectService service;
    private final ImageSource target;
    private final Bitmap bitmap;
    private final int degrees;

    private ProcessBitmapTask(CameraConnectService service, ImageSource target, Bitmap bitmap, int degrees) {
        this.service = service;
        this.target = target;
        this.bitmap = bitmap;
        this.degrees = degrees;
    }

    public static Runnable create(CameraConnectService service, ImageSource target, Bitmap bitmap, int degrees) {
        return new ProcessBitmapTask(service, target, bitmap, degrees);
    }

    @Override public void run() {
        service.saveThumbnail(target, bitmap, degrees);
    }
}
