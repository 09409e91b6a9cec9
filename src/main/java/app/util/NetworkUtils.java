/*
 * Static helpers over Android system services: connectivity state, mobile traffic counters,
 * telephony identifiers, free storage, the app's version name and dotted version comparison.
 * refreshState compares the mobile bytes counted since boot with a baseline kept in PrefStore.
 * When the difference passes FLOW_LIMIT, it opens NotificationTrafficActivity.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.zalbera.ui.activity.NotificationTrafficActivity;

import app.prefs.PrefStore;

/**
 * Network, traffic, device and version helpers.
 */
public class NetworkUtils {

    /**
     * 移动流量上限 (1G); past it refreshState shows NotificationTrafficActivity once.
     */
    private static final long FLOW_LIMIT = 1024L * 1024 * 1024;

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active; the callers treat that as
        // not connected, or as "NONE".
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... or "NONE" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null ? info.getTypeName() : "NONE";
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * 开机以来的移动数据流量 (bytes)
     */
    public static long getTotalMobileBytes() {
        // TrafficStats counts from boot, and each counter returns UNSUPPORTED (-1) on devices that
        // do not track it.
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    /**
     * Shows the traffic notice once when the mobile traffic used (total less the value kept in
     * PrefStore) is past FLOW_LIMIT.
     */
    public static void refreshState(Context context) {
        // Skipped while NotificationTrafficActivity.flowExceededShown is true. Example: 1.5 GB
        // counted and 0.4 GB stored give 1.1 GB used, which is past the 1 GB limit.
        if (!NotificationTrafficActivity.flowExceededShown
                && getTotalMobileBytes() - PrefStore.getInstance().getMobileBytes() > FLOW_LIMIT) {
            Intent intent = new Intent(context, NotificationTrafficActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an
            // application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 振动 ms 毫秒
     */
    public static void alert(Context context, long ms) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    /**
     * Free bytes of the storage the photos are kept on.
     */
    public static long getAvailableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static String getDeviceId(Context context) {
        // These TelephonyManager getters need the READ_PHONE_STATE permission and may return null,
        // for example when there is no SIM.
        return getTelephony(context).getDeviceId();
    }

    public static String getSubscriberId(Context context) {
        return getTelephony(context).getSubscriberId();
    }

    public static String getSimSerialNumber(Context context) {
        return getTelephony(context).getSimSerialNumber();
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part: 1 when a is newer, -1 when older, 0 when the same.
     * For example "10.16" against "10.15" gives 1; a missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Integer.parseInt throws NumberFormatException on a part that is not a plain number,
            // such as "2-beta". The shorter version is padded with 0, so "1.2" against "1.2.0"
            // gives 0.
            int m = i < x.length ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (m != n)
                return m > n ? 1 : -1;
        }
        return 0;
    }
}
