package com.zalbera.ui.fragment;

/**
 * Wraps resumeUpload as a Runnable; it runs on whichever thread executes it.
 */
final class FragmentUpdateRunnable implements Runnable {
    private final LocalPhotoFragment fragment;

    private FragmentUpdateRunnable(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LocalPhotoFragment fragment) {
        return new FragmentUpdateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.resumeUpload();
    }
}
