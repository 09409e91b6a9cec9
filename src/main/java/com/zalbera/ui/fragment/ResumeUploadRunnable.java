/*
 * Holds a LocalPhotoFragment so resumeUpload can be handed to a Handler, an executor or a view
 * post; each run calls it exactly once.
 */
package com.zalbera.ui.fragment;

/**
 * Wraps resumeUpload as a Runnable; it runs on whichever thread executes it.
 */
final class ResumeUploadRunnable implements Runnable {
    private final LocalPhotoFragment fragment;

    private ResumeUploadRunnable(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LocalPhotoFragment fragment) {
        return new ResumeUploadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.resumeUpload();
    }
}
