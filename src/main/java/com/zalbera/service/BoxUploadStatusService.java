/*
 * Bound service that reports device status to the server every minute once a client binds. onBind
 * starts location tracking if both location permissions are granted, then schedules a Timer task
 * whose first run comes one interval later. Each run tries again to start location and, with
 * phone-state permission, calls uploadStatus. The location listener stores each fix in
 * lastLocation, which the timer thread reads. uploadStatus sends device identifiers, mobile
 * traffic since a stored baseline, coordinates and the file log, and clears the log when the
 * server reports the logs as uploaded. onDestroy cancels the timer and stops location.
 */
package com.zalbera.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.zalbera.model.http.result.HttpResponse;
import com.zalbera.model.http.result.UploadStatusResult;

import app.prefs.PrefStore;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.NumberFormatter;

import app.api.ApiClientHolder;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 定时向服务器上传盒子状态
 */
public class BoxUploadStatusService extends Service {

    /**
     * One minute, used both as the initial delay and as the period of the timer.
     */
    private final long refreshIntervalMs = 1000 * 60;
    /**
     * Created in onBind; onDestroy cancels it and drops the reference.
     */
    private Timer timer;
    /**
     * Created by the first startLocation call and reused by every later call.
     */
    private com.baidu.location.LocationClient locationClient = null;
    /**
     * Written by the location listener and read on the timer thread; volatile makes each new fix
     * visible to uploadStatus.
     */
    private volatile BDLocation lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();

        FileLogger.logDebug(getClass().toString() + "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Location starts at once only if both fine and coarse permissions are already granted;
        // otherwise the timer task checks again on each run.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
        // A new Timer is created on each bind, and its task runs on the Timer's own background
        // thread, not the main thread.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Checking on every tick lets tracking begin once the permissions are granted
                // later; startLocation does not restart a client that is already running.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }

                // Without phone-state permission the upload is skipped for that tick, since the
                // upload sends device, subscriber and SIM identifiers.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    uploadStatus();
                }

            }
        };
        // Fixed-delay scheduling: the first run comes after 60 000 ms, and each later run about 60
        // 000 ms after the previous one started, so a late run pushes back the runs that follow.
        timer.schedule(task, refreshIntervalMs, refreshIntervalMs);
        // The binder exposes no methods; binding only serves to start the timer.
        return new LocalBinder();
    }

    /**
     * Fire-and-forget: enqueue runs the request asynchronously and the callback only logs the
     * outcome, so a failed upload is not retried before the next tick.
     */
    private void uploadStatus() {
        // Offline ticks log a message and send nothing.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            FileLogger.log("网络未连接");
            return;
        }
        // 流量统计
        String flowStats = NumberFormatter.formatSize(NetworkUtils.getTotalMobileBytes()
                - PrefStore.getInstance().getMobileBytes());
        // A coordinate equal to Double.MIN_VALUE counts as unset and is sent as null. m() is
        // passed before l(); the log in startLocation prints l() as lat and m() as lon. Both come
        // from one fix.
        final BDLocation location = lastLocation;
        // flowStats is the total mobile byte count minus the baseline kept in PrefStore, formatted
        // by NumberFormatter; e.g. a total of 5 000 000 against a stored 3 000 000 sends the
        // formatted size of 2 000 000 bytes. The endpoint path is passed as the first argument.
        ApiClientHolder
                .apiService
                .uploadBoxStatus(
                        "box/upload_box_status",
                        NetworkUtils
                                .getDeviceId(getApplicationContext()),
                        NetworkUtils
                                .getSubscriberId(getApplicationContext()),
                        NetworkUtils
                                .getSimSerialNumber(getApplicationContext()),
                        flowStats,
                        location != null && location.getLongitude() != Double.MIN_VALUE ? location.getLongitude() : null,
                        location != null && location.getLatitude() != Double.MIN_VALUE ? location.getLatitude() : null,
                        FileLogger.readLog())
                .enqueue(new Callback<HttpResponse<UploadStatusResult>>() {
                    @Override
                    public void onResponse(
                            Call<HttpResponse<UploadStatusResult>> call,
                            Response<HttpResponse<UploadStatusResult>> response) {
                        // Retrofit leaves body() null for non-2xx replies, so those replies take
                        // the else branch as well.
                        if (response != null && response.body() != null) {
                            HttpResponse<UploadStatusResult> result = response.body();
                            // When success is false, only msg is logged and the payload is not
                            // read.
                            if (result.success) {
                                if (result.result.statusUpload) {
                                    FileLogger.logDebug("同步状态成功");
                                } else {
                                    FileLogger.logDebug("同步状态失败");
                                }
                                // The local log is cleared only after the server confirms it
                                // stored the logs, so unconfirmed entries are sent again on the
                                // next tick.
                                if (result.result.logsUpload) {
                                    FileLogger.logDebug("同步日志成功");
                                    FileLogger.clearLog();
                                } else {
                                    FileLogger.logDebug("未同步日志");
                                }
                            } else {
                                FileLogger.log(String.format("状态同步失败[%s]", result.msg));
                            }
                        } else {
                            String str = String.format("状态同步失败[%s]", "response == null");
                            FileLogger.logDebug(str);
                            FileLogger.log(str);
                        }
                    }

                    // Network and conversion errors land here; only the message is logged, and
                    // nothing is retried before the next tick.
                    @Override
                    public void onFailure(
                            Call<HttpResponse<UploadStatusResult>> call, Throwable t) {
                        FileLogger.logDebug(t.getMessage());
                    }
                });
    }

    /**
     * The client is created and configured only once; later calls only call start()
     * again when isStarted() returns false.
     */
    private void startLocation() {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
        } else {
            locationClient = new com.baidu.location.LocationClient(getApplicationContext());
            // Each fix is logged with coordinates rounded to two decimals, e.g. 39.91 and 116.40,
            // and replaces lastLocation for the next upload.
            locationClient.registerLocationListener(new com.baidu.location.BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    FileLogger.logDebug(String.format("lat(%.2f), lon(%.2f)",
                            bdLocation.getLatitude(),
                            bdLocation.getLongitude()));
                    lastLocation = bdLocation;
                }
            });
            com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
            option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // A scan span of 55000 ms sits just under the 60 000 ms upload period, so a new fix
            // normally arrives between two uploads.
            option.setScanSpan(55000);
            option.a(false);
            option.b(true);
            option.c(true);
            option.e(false);
            option.g(true);
            option.j(false);
            option.k(false);
            // The options are applied before start() so that the first request already uses them.
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer discards the scheduled runs; a run already in progress still
        // finishes.
        timer.cancel();
        timer = null;
        // The client exists only if startLocation has run at least once.
        if (locationClient != null) {
            locationClient.stop();
        }

        super.onDestroy();

        FileLogger.logDebug(getClass().toString() + "onDestroy");
    }

    /**
     * Empty binder returned by onBind; clients get no methods through it.
     */
    public class LocalBinder extends Binder {
    }

    public interface UploadStatusCallback {
    }
}
