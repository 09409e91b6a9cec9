/*
 * Adapts an APK download to RxJava's Observable.create: the URL, progress callback and target path
 * are captured up front, and each subscription starts its own download through ApkDownloader.
 */
package api;

import rx.Observable;
import rx.Subscriber;

import progress.ProgressCallback;

final class ApkDownloadAction implements Observable.OnSubscribe {
    private final ApkDownloader downloader;
    private final String url;
    private final ProgressCallback listener;
    private final String path;

    private ApkDownloadAction(ApkDownloader downloader, String url, ProgressCallback listener, String path) {
        this.downloader = downloader;
        this.url = url;
        this.listener = listener;
        this.path = path;
    }

    public static Observable.OnSubscribe create(ApkDownloader downloader, String url, ProgressCallback listener, String path) {
        return new ApkDownloadAction(downloader, url, listener, path);
    }

    @Override
    public void call(Object arg) {
        // The raw subscriber is passed on as the emitter that receives the saved path or the
        // error.
        downloader.startDownloadTask(url, listener, path, (Subscriber) arg);
    }
}
