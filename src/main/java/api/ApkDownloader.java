package api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import fg.ac_2;
import fg.ae_2;
import fg.af_2;
import fg.e_2;
import fg.f_2;
import fg.z_2;

import fi.p_2;

import fk.g_2;
import fk.m_2;

import progress.ProgressCallback;
import progress.ProgressHelper;

import java.io.File;
import java.io.IOException;

public class ApkDownloader {

    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    private String filePath;
    private DownloadCompleteReceiver receiver;

    public ApkDownloader() {}

    public ApkDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public g_2<String> downloadObservable(final String url, final String path, final ProgressCallback listener) {
        return g_2.a(ApkDownloadAction.create(this, url, listener, path));
    }

    final void startDownloadTask(final String url, final ProgressCallback listener, final String path, final m_2 emitter) {
        ac_2 request = new ac_2.a_2().a(url).d();

        z_2 client = new z_2();
        client.a(request).a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(e_2 call, ae_2 response) throws IOException {
                af_2 progressResponseBody = ProgressHelper.addProgressResponseListener(response.h(), listener);

                fi.e_2 source = progressResponseBody.source();

                File file = new File(path);
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();

                fi.d_2 sink = p_2.a(p_2.b(file));
                source.a(sink);
                sink.flush();

                source.close();

                emitter.onNext(path);
            }
        });
    }

    public void startDownload(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        filePath = file.getPath();
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        downloadId = downloadManager.enqueue(request);

        receiver = new DownloadCompleteReceiver();
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == completeDownloadId) {
                installApk();
                ctx.unregisterReceiver(receiver);
            }
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 on, file:// URIs cannot be shared, so a FileProvider URI is used
        if (Build.VERSION.SDK_INT >= 24) {
            File file = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(context, "com.zalbera.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
