/*
 * Receives the upload chain's results on a worker thread and hands UI work to the fragment through
 * runOnUiThread. onNext records speed samples; after completion or error the method mode decides
 * what follows: mode 0 restarts the scan while uploading is still set, and mode 1 ends the
 * session.
 */
package com.zalbera.ui.fragment;

import android.app.Activity;

import app.util.FileLogger;
import app.util.NetworkUtils;

import java.util.Locale;

/**
 * Observer for the upload chain. Each end callback posts UI work with runOnUiThread and clears
 * photoList, so the next run queries photos again; an error wait that the stop button ends does
 * neither.
 */
class ProgressSubscriber implements rx.Observer {

    final LocalPhotoFragment fragment;

    ProgressSubscriber(LocalPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        FileLogger.logDebug("onCompleted");

        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> afterCompleted());
        // Cleared right after posting, so the next scan or selection builds a new list.
        fragment.photoList = null;
    }

    final void afterCompleted() {
        fragment.refreshCounts();
        switch (fragment.uploadParam.getModeMethod()) {
            case 0:
                if (fragment.uploading) {
                    // 开始监听新照片
                    fragment.startScan();
                }
                break;
            case 1:
                fragment.uploading = false;
                fragment.updateControls();
                break;
        }
    }

    /**
     * Counts the failure at once, then blocks this thread polling every 500 ms until the network
     * is connected or the fragment has no context; an interrupt returns before any UI work and
     * leaves photoList as it is.
     */
    @Override
    public void onError(Throwable e) {

        FileLogger.logDebug("onError");

        fragment.failedCount++;

        /*
         * 网络是否已联接
         */
        while (fragment.getContext() != null && !NetworkUtils.isNetworkConnected(fragment.getContext())) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                // The upload was stopped (unsubscribe interrupts this thread)
                e1.printStackTrace();
                return;
            }
        }
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> afterError());
        fragment.photoList = null;
    }

    /**
     * Unlike afterCompleted, nothing is recounted; only the summary is redrawn with the
     * incremented failedCount.
     */
    final void afterError() {
        switch (fragment.uploadParam.getModeMethod()) {
            case 0:
                if (fragment.uploading) {
                    // 开始监听新照片
                    fragment.startScan();
                }
                break;
            case 1:
                fragment.uploading = false;
                fragment.updateControls();
                break;
        }
        fragment.refreshStatsText();
    }

    @Override
    public void onNext(Object speed) {
        recordSpeed((Float) speed);
    }

    /**
     * Averages the latest three samples: 30, 40 and 50 give 40, which is under 50 and writes the
     * slow-network log line. With fewer than three samples only the summary refresh is posted.
     */
    public void recordSpeed(Float sample) {
        FileLogger.logDebug("onNext");
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> refreshStats());
        fragment.speedSamples.add(sample);
        int len = fragment.speedSamples.size();
        if (len >= 3) {
            float speed = fragment.speedSamples.get(len - 1) + fragment.speedSamples.get(len - 2);
            speed = (fragment.speedSamples.get(len - 3) + speed) / 3f;
            FileLogger.logDebug("平均速度 -- " + speed);
            if (speed < 50) {
                String format = "当前网络状况差，传输速度：%.2fk/s";
                FileLogger.log(String.format(Locale.CHINA, format, speed));
            }
        }
    }

    final void refreshStats() {
        fragment.refreshStatsText();
    }
}
