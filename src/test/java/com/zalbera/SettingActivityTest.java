/*
 * Robolectric tests for the settings screen cover the version and traffic display, the update
 * check and APK download, the change-password link and the phone row. Each test opens
 * SettingActivity through open(), which discards intents started during setup, so later assertions
 * only see intents caused by the test's own clicks. Update checks go to the shared TestServer. The
 * download path is followed through Robolectric's DownloadManager shadow, and completion
 * broadcasts are sent by hand with each request's status set first.
 */
package com.zalbera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalbera.model.http.result.UpdateResult;
import com.zalbera.ui.activity.SettingActivity;
import com.zalbera.ui.activity.WebViewActivity;
import com.zalbera.ui.fragment.PublishPhotoFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import app.prefs.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void clicksEnabled() {
        TestServer.enableClicks();
    }

    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clears intents queued while the activity was created, so getNextStartedActivity returns
        // only what a click starts.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsManifestVersionAndMobileTrafficUsedSinceReset() {
        // Mobile traffic is received plus sent minus the baseline saved in PrefStore: 3 MB + 0.5
        // MB − 1 MB = 2.5 MB, shown as "2.50MB". The version is read from the manifest.
        ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024);
        ShadowTrafficStats.setMobileTxBytes(512 * 1024);
        PrefStore.getInstance().setMobileBytes(1024 * 1024).commit();
        SettingActivity activity = open();
        assertEquals("10.15", text(activity, R.id.tv_version));
        assertEquals("2.50MB", text(activity, R.id.tv_flow));
    }

    @Test
    public void newerVersionDownloadsThroughDownloadManagerThenOpensInstaller() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.rl_update).performClick();
        // The check is asynchronous, so the test waits for the new-version dialog title before
        // reading the message taken from the server reply.
        TestServer.waitFor(() -> "发现新的版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster uploads and bug fixes", shadowOf(dialog).getMessage().toString());
        // Accepting enqueues one download. Idling the main looper lets that enqueue run before the
        // query.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.getCount() == 1 && queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        // The APK comes from the same base URL the API uses, read from the system property
        // zalbera.api.url.
        assertEquals(System.getProperty("zalbera.api.url") + "files/update.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // The first download is marked failed before its completion broadcast, so no installer may
        // be started.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Accepting again queues a second download, and the loop keeps the id of the last row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        queued = manager.query(new DownloadManager.Query());
        assertEquals(2, queued.getCount());
        while (queued.moveToNext()) id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        // This time the request reports success, and the same completion intent is reused with the
        // new id.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened through the app's FileProvider content URI, not a file path,
        // with the APK MIME type.
        assertEquals("content://com.zalbera.fileprovider/download/ZalbeRa.apk", install.getData().toString());
    }

    @Test
    public void sameVersionSaysLatestAndNoNetworkSaysSo() {
        SettingActivity activity = open();
        // Calls onUpdateResult directly with a version equal to the installed "10.15", skipping
        // the network, to reach the up-to-date toast.
        UpdateResult same = new UpdateResult();
        same.versionCode = "10.15";
        activity.onUpdateResult(same);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // With no active network the click only shows a toast, and no update dialog may appear.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.rl_update).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void changePasswordOpensWebPageWithLoginKey() throws Exception {
        // Gets a real login key from the server so the URL can be checked to end with it.
        String key = PublishPhotoFragmentTest.login();
        SettingActivity activity = open();
        activity.findViewById(R.id.rl_change_password).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("ss_url");
        assertTrue(url, url.startsWith("https://") && url.contains("modify_password") && url.endsWith("login_key=" + key));
    }

    @Test
    public void phoneRowAsksCallPermissionThenDialsShownNumber() {
        SettingActivity activity = open();
        // The click target is the row holding tv_phone, not the text view itself.
        View row = (View) activity.findViewById(R.id.tv_phone).getParent();
        ShadowActivity shadow = shadowOf(activity);
        row.performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, so that intent is consumed here before the call intent is
        // read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // Grants the permission and then delivers the request result by hand with the same request
        // code and permission list.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(activity, R.id.tv_phone), call.getDataString());
        // Once the permission is granted, a second click dials the same number straight away
        // without asking again.
        row.performClick();
        assertEquals(call.getDataString(), shadow.getNextStartedActivity().getDataString());
    }
}
