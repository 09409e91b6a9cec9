package api;

import fk.g_2;
import fk.m_2;

import progress.ProgressCallback;

final class ApkDownloadAction implements g_2.a_2 {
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

    public static g_2.a_2 create(ApkDownloader downloader, String url, ProgressCallback listener, String path) {
        return new ApkDownloadAction(downloader, url, listener, path);
    }

    @Override
    public void call(Object arg) {
        downloader.startDownloadTask(url, listener, path, (m_2) arg);
    }
}
