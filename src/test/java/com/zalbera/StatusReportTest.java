/*
 * Robolectric tests cover the background status service and the traffic-limit notice. The tests
 * set the device id, traffic counters, location and file log, let BoxUploadStatusService report,
 * and read back what TestServer last received as a map of fields. One test waits on the service's
 * real timer; another calls the private uploadStatus method by reflection to run single ticks on
 * demand. The last test calls NetworkUtils.refreshState against the traffic counters to open
 * NotificationTrafficActivity.
 */
package com.zalbera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.TextView;

import com.zalbera.service.BoxUploadStatusService;
import com.zalbera.ui.activity.NotificationTrafficActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Method;
import java.util.Map;

import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.NumberFormatter;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusReportTest {
    /**
     * The Robolectric application of the current test, used for system services, permissions and
     * started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Sets the device id the telephony shadow reports and writes a line made unique by nanoTime to
     * the file log, so a test can tell whether that exact line was uploaded or kept.
     */
    private String logLine(String deviceId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        String line = "status line " + System.nanoTime();
        FileLogger.log(line);
        return line;
    }

    @Test
    public void firstTickAfterOneMinuteReportsIdsTrafficFixAndLogThenEmptiesLog() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // 3 MiB received plus 1 MiB sent gives the 4 MiB total expected below.
        ShadowTrafficStats.setMobileRxBytes(3 << 20);
        ShadowTrafficStats.setMobileTxBytes(1 << 20);
        String line = logLine("860000000000001");
        long bound = System.currentTimeMillis();
        ServiceController<BoxUploadStatusService> service = Robolectric.buildService(BoxUploadStatusService.class).create().bind();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Delivers a network fix to the location listener registered by the service.
        shadowOf(locations).simulateLocation(fix);
        // The service's java.util.Timer runs on real time: its first tick comes one minute after binding.
        Map<String, String> status = null;
        // Polls until a report whose logs include the line arrives. The main looper is idled each
        // round so queued callbacks run, and 75 s is the bound before giving up.
        while (status == null || !status.get("logs").contains(line)) {
            assertTrue(System.currentTimeMillis() - bound < 75000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            status = TestServer.get().lastStatus();
        }
        // The report must not arrive earlier than one minute after binding.
        assertTrue(System.currentTimeMillis() - bound >= 60000);
        assertEquals("860000000000001", status.get("box_id"));
        assertEquals(NumberFormatter.formatSize(4 << 20), status.get("total_traffic"));
        assertEquals("121.4737", status.get("longitude"));
        assertEquals("31.2304", status.get("latitude"));
        // After a successful report, the uploaded line is removed from the log.
        TestServer.waitFor(() -> !FileLogger.readLog().contains(line));
        service.unbind().destroy();
        // Destroying the service must remove its location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusalIsLoggedAndKeepsLogNoNetworkOnlyLogsNoLocationWithoutPermission() throws Exception {
        // Only phone state is granted, so no location listener may be registered.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        ServiceController<BoxUploadStatusService> service = Robolectric.buildService(BoxUploadStatusService.class).create().bind();
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        Method tick = BoxUploadStatusService.class.getDeclaredMethod("uploadStatus");
        tick.setAccessible(true);
        // A null device id makes the report fail with "Unknown box". The failure is logged and the
        // log line is kept.
        String line = logLine(null);
        tick.invoke(service.get());
        TestServer.waitFor(() -> FileLogger.readLog().contains("状态同步失败[Unknown box]"));
        assertTrue(FileLogger.readLog().contains(line));
        Map<String, String> last = TestServer.get().lastStatus();
        // With no active network, a tick only writes a log entry. The server's last status stays
        // the same object, showing nothing was sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tick.invoke(service.get());
        assertTrue(FileLogger.readLog().contains("网络未连接"));
        assertSame(last, TestServer.get().lastStatus());
        service.unbind().destroy();
    }

    @Test
    public void trafficPastLimitOpensNoticeOnceWithHintOkClosesGuideOpens() throws Exception {
        TestServer.enableClicks();
        // Reset so an earlier showing cannot keep the notice from opening.
        NotificationTrafficActivity.flowExceededShown = false;
        ShadowTrafficStats.setMobileRxBytes(1 << 20);
        // 1 MiB stays under the limit, so nothing opens.
        NetworkUtils.refreshState(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Integer.MAX_VALUE bytes is past the limit and opens the notice.
        ShadowTrafficStats.setMobileRxBytes(Integer.MAX_VALUE);
        NetworkUtils.refreshState(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        NotificationTrafficActivity notice = Robolectric.buildActivity(NotificationTrafficActivity.class, opened).setup().get();
        assertEquals(Html.fromHtml(app.getString(R.string.hint_flow_exceeding)).toString(),
                ((TextView) notice.findViewById(R.id.tv_hint)).getText().toString());
        // Another refresh while still over the limit opens nothing, because the notice is shown
        // only once.
        NetworkUtils.refreshState(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The operation button opens the error guide page; OK then finishes the notice.
        notice.findViewById(R.id.btn_error_operation).performClick();
        assertTrue(shadowOf(notice).getNextStartedActivity().getStringExtra("ss_url").contains("error_guide"));
        shadowOf(Looper.getMainLooper()).idle();
        notice.findViewById(R.id.btn_OK).performClick();
        assertTrue(notice.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
