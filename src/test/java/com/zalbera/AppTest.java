/*
 * Robolectric tests of application-wide behaviour: the default uncaught-exception handler the app
 * installs, the APK downloader working against the shared test server, the application's record of
 * live activities, and the delayed camera shutdown. Each test drives the real application object
 * from RuntimeEnvironment, so tracked activities and the held camera are shared state. That is why
 * the tests that depend on them first finish every activity.
 */
package com.zalbera;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.zalbera.ui.activity.LoginActivity;
import com.zalbera.ui.activity.NotificationLoginErrorActivity;
import com.zalbera.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import api.ApkDownloader;
import app.camera.PtpCamera;
import app.camera.UsbConnection;
import app.util.FileLogger;
import progress.ProgressCallback;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Stops the crash handler at its process-ending step, before System.exit. */
    @Implements(android.os.Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Throwing here stops the crash handler where it would end the process, so control
            // comes back to the test; the test checks that the message carries this process's pid.
            throw new IllegalStateException("killProcess " + pid);
        }
    }

    /**
     * The shadow applies only to this test, so other tests keep the normal ShadowProcess.
     */
    @Test
    @Config(shadows = EndingProcess.class)
    public void crashWritesReportShowsToastSchedulesRestartAndEndsProcess() {
        Context app = RuntimeEnvironment.getApplication();
        // Taken before the crash so the restart alarm can be bounded: it must fire at least 1000
        // ms after this moment and at most 1000 ms after the checks run.
        long start = System.currentTimeMillis();
        try {
            // Calling the handler directly on the test thread makes it run synchronously, so its
            // effects can be checked straight after; fail() proves that killProcess was reached.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            fail();
        } catch (IllegalStateException end) {
            assertEquals("killProcess " + android.os.Process.myPid(), end.getMessage());
        }
        String log = FileLogger.readLog();
        // The report must hold the version name, the MODEL field and the stack trace, including a
        // frame from this test method, which shows the given throwable was the one written.
        assertTrue(log.contains("versionName=10.15") && log.contains("MODEL=") && log.contains("java.lang.RuntimeException: boom")
                && log.contains("at com.zalbera.AppTest.crash"));
        assertTrue(ShadowToast.shownToastCount() > 0);
        // getNextScheduledAlarm gives the earliest pending alarm; the restart must be an RTC alarm
        // whose saved intent targets LoginActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= start + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertEquals(LoginActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void downloadReportsProgressAndEmitsPathOrFails() throws IOException {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/update.apk").getPath();
        // Holds the last current and total byte counts reported; an array lets the anonymous
        // callback write to them.
        final long[] last = new long[2];
        TestSubscriber<String> ok = new TestSubscriber<>(), failed = new TestSubscriber<>();
        new ApkDownloader().downloadObservable("http://127.0.0.1:" + TestServer.get().getPort() + "/files/update.apk", path,
                new ProgressCallback() {
                    @Override
                    public void onProgress(long current, long total, float progress, float speed) {
                        last[0] = current;
                        last[1] = total;
                    }
                }).subscribe(ok);
        // The download emits from another thread, so the test waits up to ten seconds for the
        // single value.
        ok.awaitValueCount(1, 10, TimeUnit.SECONDS);
        ok.assertValue(path);
        // The final progress call must cover every byte: current equals total, both are positive,
        // and both match the file's length on disk.
        assertTrue(last[0] > 0 && last[0] == last[1] && last[0] == new File(path).length());

        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the connection is refused and the observable must end with an IOException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // A null progress callback must be accepted.
        new ApkDownloader().downloadObservable("http://127.0.0.1:" + closed.getLocalPort() + "/u.apk", path, null).subscribe(failed);
        failed.awaitTerminalEvent(10, TimeUnit.SECONDS);
        failed.assertError(IOException.class);

        // an error page is no download
        TestSubscriber<String> missing = new TestSubscriber<>();
        // The earlier download is removed first, so the final exists check shows that an error
        // response leaves no file behind.
        assertTrue(new File(path).delete());
        new ApkDownloader().downloadObservable("http://127.0.0.1:" + TestServer.get().getPort() + "/files/none.apk", path, null).subscribe(missing);
        missing.awaitTerminalEvent(10, TimeUnit.SECONDS);
        missing.assertError(IOException.class);
        assertFalse(new File(path).exists());
    }

    private static Activity start(Class<? extends Activity> cls) {
        // create() alone, without start or resume, is enough for the application to start tracking
        // the activity, as the counts below rely on.
        return buildActivity(cls).create().get();
    }

    @Test
    public void activitiesAreTrackedInOrderAndFinished() {
        // Clears activities left by earlier tests so the count starts at zero.
        JSApplication.finishAllActivities();
        JSApplication app = (JSApplication) RuntimeEnvironment.getApplication();
        Activity a = start(NotificationLoginErrorActivity.class), b = start(WebViewActivity.class);
        ActivityController<NotificationLoginErrorActivity> c = buildActivity(NotificationLoginErrorActivity.class).create();
        // a, b and c are live in that order: the top is c, the most recent, while findActivity
        // returns a, the earliest tracked instance of the class.
        assertEquals(3, app.getActivityCount());
        assertSame(c.get(), JSApplication.getTopActivity());
        assertSame(a, JSApplication.findActivity(NotificationLoginErrorActivity.class));
        // Destroying c removes it from tracking, so b becomes current again.
        c.destroy();
        assertSame(b, app.getCurrentActivity());
        // Finishes b, now the top; the isFinishing check on b below confirms it.
        JSApplication.finishTopActivity();
        Activity d = start(WebViewActivity.class), e = start(NotificationLoginErrorActivity.class);
        // Finishes every tracked instance of the class, here a and e, while d, of another class,
        // keeps running.
        JSApplication.finishActivitiesOf(NotificationLoginErrorActivity.class);
        assertTrue(b.isFinishing() && a.isFinishing() && e.isFinishing() && !d.isFinishing());
        Activity f = start(WebViewActivity.class);
        // finishActivity targets one instance: d finishes even though it is not on top, and f
        // stays on top.
        JSApplication.finishActivity(d);
        assertTrue(d.isFinishing() && !f.isFinishing());
        assertSame(f, JSApplication.getTopActivity());
        JSApplication.finishAllActivities();
        assertTrue(f.isFinishing());
        // The count reads 0 right after finishing, without the activities being driven through
        // destroy.
        assertEquals(0, app.getActivityCount());
    }

    @Test
    public void lazyShutdownClosesCameraAfterDelayUnlessCancelled() {
        JSApplication.finishAllActivities();
        JSApplication app = (JSApplication) RuntimeEnvironment.getApplication();
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        // Points the camera at an empty card folder in the cache dir.
        System.setProperty(PtpCamera.CARD_SETTING, card.getPath());
        // The shutdown delay runs on the main looper, whose clock moves only through idleFor, so
        // the timing below is exact.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        app.createCamera(1193, new UsbConnection(null, null, null, 1193, 1));
        PtpCamera camera = app.getCamera();
        app.lazyShutdown();
        // At 3.9 s the camera is still held, and the 4 s wait below closes it, which puts the
        // delay between 3.9 and 4 seconds.
        main.idleFor(Duration.ofMillis(3900));
        assertSame(camera, app.getCamera());
        // Cancelling drops the pending shutdown, so the same camera is still held even 5 s later.
        app.cancelLazyShutdown();
        main.idleFor(Duration.ofSeconds(5));
        assertSame(camera, app.getCamera());
        app.lazyShutdown();
        main.idleFor(Duration.ofSeconds(4));
        assertNull(app.getCamera());
        // The shutdown also stops the camera, not just the application's reference to it.
        assertEquals(PtpCamera.State.Stopped, camera.getState());
    }
}
