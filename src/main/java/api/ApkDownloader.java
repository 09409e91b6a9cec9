/*
 * Downloads APK files in two independent ways. downloadObservable wraps an OkHttp streaming
 * download in an Observable that reports progress and emits the written path. startDownload hands
 * the URL to the system DownloadManager and registers a receiver that opens the package installer
 * once that download succeeds. The DownloadManager path needs the Context constructor, because the
 * no-argument one leaves context and downloadManager null.
 */
package api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import okio.Okio;

import rx.Observable;
import rx.Subscriber;

import progress.ProgressCallback;
import progress.ProgressHelper;

import java.io.File;
import java.io.IOException;

public class ApkDownloader {

    private Context context;
    private DownloadManager downloadManager;
    /**
     * Id, destination path and receiver of the most recent startDownload call, read later by the
     * receiver and installApk.
     */
    private long downloadId;
    private String filePath;
    private DownloadCompleteReceiver receiver;

    public ApkDownloader() {}

    public ApkDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public Observable<String> downloadObservable(final String url, final String path, final ProgressCallback listener) {
        // Nothing is fetched until subscription, and every subscription runs startDownloadTask
        // again.
        return Observable.create(ApkDownloadAction.create(this, url, listener, path));
    }

    /**
     * The path must name a file that has a parent directory, since that parent is created before
     * writing.
     */
    final void startDownloadTask(final String url, final ProgressCallback listener, final String path, final Subscriber emitter) {
        Request request = new Request.Builder().url(url).build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply becomes an error such as "HTTP 404", and nothing is written.
                if (!response.isSuccessful()) {
                    response.close();
                    emitter.onError(new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is wrapped so bytes read from it are reported to listener as they
                // stream to disk.
                ResponseBody progressResponseBody = ProgressHelper.addProgressResponseListener(response.body(), listener);

                okio.BufferedSource source = progressResponseBody.source();

                File file = new File(path);
                // Any old file at path is removed and its directories are made before the new copy
                // is written.
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();

                okio.BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    source.readAll(sink);
                } finally {
                    sink.close();
                    source.close();
                }

                emitter.onNext(path);
            }
        });
    }

    public void startDownload(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The destination lies in the app's external downloads directory, and its path is kept for
        // installApk.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        filePath = file.getPath();
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        downloadId = downloadManager.enqueue(request);

        receiver = new DownloadCompleteReceiver();
        // A receiver is registered on each call and unregisters itself after handling its own
        // download.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // -1 is used when the id extra is missing; any id other than downloadId is ignored, so
            // other downloads' broadcasts do nothing here.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == completeDownloadId) {
                // A failed download (e.g. an error status from the server) is not installed
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                    installApk();
                cursor.close();
                ctx.unregisterReceiver(receiver);
            }
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 on, file:// URIs cannot be shared, so a FileProvider URI is used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            // NEW_TASK is set first with setFlags, which replaces all flags, and the read grant is
            // added afterwards with addFlags so both survive; starting an activity from a
            // non-Activity context needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getUriForFile throws unless a FileProvider is declared for this authority and covers
            // the download directory.
            Uri contentUri = FileProvider.getUriForFile(context, "com.zalbera.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The current process is ended right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
