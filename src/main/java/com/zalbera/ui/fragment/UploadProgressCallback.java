/*
 * Created by uploadPhoto for one photo; each progress report updates that photo's cell and the
 * shared speed text on the UI thread.
 */
package com.zalbera.ui.fragment;

import android.app.Activity;

import progress.ProgressCallback;
import com.zalbera.model.entity.PhotoEntity;
import event.UploadProgressEvent;

import java.util.Locale;

/**
 * Relays one photo's upload progress. Updates run on the UI thread only while getActivity() is non-null.
 */
class UploadProgressCallback extends ProgressCallback {

    final LocalPhotoFragment fragment;
    final PhotoEntity photo;

    UploadProgressCallback(LocalPhotoFragment fragment, PhotoEntity photo) {
        this.fragment = fragment;
        this.photo = photo;
    }

    @Override
    public void onProgress(long current, long total, float progress, float speed) {
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> updateProgress(photo, progress, speed));
    }

    void updateProgress(PhotoEntity photo, float progress, float speed) {
        // Progress is a fraction scaled to a whole percent, so 0.456 becomes 45.
        fragment.photoAdapter.onUpdateProgress(new UploadProgressEvent(photo.getId(), (int) (progress * 100)));
        // Speed is divided by 1024 and rounded, so 153600 gives 150KB; a later UploadStatusEvent
        // may replace it.
        fragment.speedText = String.format(Locale.ENGLISH, "%.0fKB", speed / 1024);
        fragment.refreshStatsText();
    }
}
