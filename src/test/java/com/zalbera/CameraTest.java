/*
 * Robolectric tests of the camera path, from a USB attach to the photo list. A built USB device is
 * handed to the connect notice activity, the application creates a camera object for it, and the
 * connect service imports photos from the card folder named in a system property. Robolectric does
 * not run started services, so runServices builds and starts each queued service intent by hand.
 * The camera and the imports work on other threads, so results are polled with TestServer.waitFor.
 * Every activity opened is kept, so tearDown can shut the camera down, drain the main looper and
 * then destroy the activities.
 */
package com.zalbera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;
import com.zalbera.model.http.result.ActResult;
import com.zalbera.service.CameraConnectService;
import com.zalbera.ui.activity.MainActivity;
import com.zalbera.ui.activity.NotificationCameraConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.camera.CameraV1;
import app.camera.CameraV2;
import app.camera.PtpCamera;
import app.db.DaoHolder;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.NetworkUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Card folder for the camera; tests write JPEG files into it, or delete it, which the app sees
     * as the card going away.
     */
    private File card;
    /**
     * Every controller made by open(), destroyed in tearDown so no activity outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Starts the shared test server once, before any test in the class.
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.enableClicks();
        JSApplication.finishAllActivities();
        card = new File(app().getCacheDir(), "card");
        card.mkdirs();
        // Points the camera at this test's card folder.
        System.setProperty(PtpCamera.CARD_SETTING, card.getPath());
    }

    @After
    public void tearDown() {
        // Shutdown runs first and the main looper is drained, so callbacks it posts run before the
        // activities are destroyed.
        app().shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    private static JSApplication app() {
        return (JSApplication) RuntimeEnvironment.getApplication();
    }

    private static PhotoEntityDao dao() {
        return DaoHolder.daoSession.getPhotoEntityDao();
    }

    private static File jpeg(File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // The colour comes from the file name's hash with alpha forced opaque, so files with
        // different names usually get different pixels.
        bmp.eraseColor(0xff000000 | file.getName().hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** One interface of bulk in, bulk out and interrupt endpoints, as a camera has. */
    private static UsbDevice device(int vendor) {
        UsbInterface ptp = new UsbInterface(0, 0, "ptp", 6, 1, 1);
        ptp.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0),
                new UsbEndpoint(0x83, 3, 8, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "ptp", 0, 0);
        config.setInterfaces(new Parcelable[]{ptp});
        // Only the vendor varies between tests, and the tests expect it alone to decide between
        // CameraV1 and CameraV2; the serial reader always answers "1".
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, 0x3218, 0, 0, 0, "maker", "camera", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "1";
            }
        });
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity to resumed, so it handles its intent as on a real launch.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private NotificationCameraConnectActivity notice(UsbDevice device) {
        Intent usb = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // With no device extra the notice gets only the attach action; tests use this when no
        // camera should be found, or when the device comes through the USB manager instead.
        return open(NotificationCameraConnectActivity.class, device == null ? usb : usb.putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private MainActivity main() {
        ActResult act = new ActResult();
        act.actId = "1001";
        // MainActivity reads its ActResult from the ss_act extra; only the activity id is filled
        // in.
        return open(MainActivity.class, new Intent().putExtra("ss_act", act));
    }

    private static int shown(Activity notice) {
        // Reads which drawable resource the notice image was created from, so the success and
        // failure pictures can be told apart.
        return shadowOf(((ImageView) notice.findViewById(R.id.iv_show)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the services the app started, as Android would. */
    private static boolean runServices() {
        // getNextStartedService removes each intent it returns, so the loop ends once every queued
        // start has run; each start gets a fresh service instance.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.buildService(CameraConnectService.class, i).create().startCommand(0, 1);
        }
        // Always returns true, so it can lead an && in a waitFor condition and run on every poll.
        return true;
    }

    @Test
    public void usbAttachOfCompatibleCameraConnectsAndShowsConnected() throws Exception {
        NotificationCameraConnectActivity notice = notice(device(1193));
        // The camera object exists once setup returns; only the connected flag needs polling.
        assertTrue(app().getCamera() instanceof CameraV1);
        TestServer.waitFor(() -> app().getConnected());
        assertEquals(R.drawable.pic_connect_success, shown(notice));
        // The OK button closes the notice.
        notice.findViewById(R.id.btn_OK).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void noCameraFailsPermissionIsAskedAndRefusalLoggedDisconnectOpensNotice() throws Exception {
        // a new photo reported while no camera is held is ignored
        CameraConnectService.startObjectAdd(app(), 5);
        // Reflection calls onHandleIntent directly with the intent startObjectAdd queued, so the
        // handling ends before the next line; it must return without error while no camera is
        // held.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(CameraConnectService.class).create().get(), "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(app()).getNextStartedService()));
        NotificationCameraConnectActivity failed = notice(null);
        assertEquals(R.drawable.pic_connect_fail, shown(failed));
        // A failed connect vibrates for 3500 ms.
        assertEquals(3500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        failed.findViewById(R.id.btn_error_operation).performClick();
        // The error-operation button opens a page whose ss_url extra contains error_guide.
        assertTrue(shadowOf(failed).getNextStartedActivity().getStringExtra("ss_url").contains("error_guide"));

        UsbDevice device = device(1200);
        // The device is registered with the USB manager without permission, so the app finds it
        // and asks for permission instead of connecting.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        // The permission reply is a broadcast with this action and the device; it is used twice
        // below, once refused and once granted.
        Intent answer = new Intent("com.android.zalbera.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device);
        notice(null);
        // A copy is sent with permission refused; the refusal is then awaited in the log, and no
        // camera may exist.
        app().sendBroadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        TestServer.waitFor(() -> FileLogger.readLog().contains("无法获取Usb连接权限"));
        assertEquals(null, app().getCamera());
        NotificationCameraConnectActivity granted = notice(null);
        // the permission dialog pauses the notice until it is answered
        ActivityController<?> asking = screens.get(screens.size() - 1).pause();
        // putExtra changes answer itself, now granting permission; the connect then goes ahead and
        // creates a CameraV2 for this vendor.
        app().sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        TestServer.waitFor(() -> app().getConnected());
        asking.resume();
        assertTrue(app().getCamera() instanceof CameraV2);
        // The notice image is updated after resuming, so it is polled rather than read once.
        TestServer.waitFor(() -> shown(granted) == R.drawable.pic_connect_success);

        MainActivity main = main();
        // Removing the card folder ends the connection; the main screen then opens the notice with
        // EXTRA_TYPE 2.
        assertTrue(card.delete());
        TestServer.waitFor(() -> !app().getConnected());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationCameraConnectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra(AppConstants.EXTRA_TYPE, 0));
    }

    @Test
    public void cardPhotosAreImportedIntoLocalTabOnceAndNewOnesFollow() throws Exception {
        jpeg(new File(card, "IMG_0001.JPG"));
        jpeg(new File(card, "IMG_0002.JPG"));
        RecyclerView list = (RecyclerView) main().findViewById(R.id.recyclerView);
        notice(device(1193));
        // Both card photos exist before the attach; services are run on each poll because the
        // import starts them along the way, until the list shows two rows.
        TestServer.waitFor(() -> runServices() && list.getAdapter().getItemCount() == 2);
        // Sorted by handle, the rows get handles 1 and 2; each stores a date of eight digits, T,
        // six digits and .0, a thumbnail file under the cache thumbnail folder and an existing
        // original.
        List<PhotoEntity> rows = dao().queryBuilder().orderAsc(PhotoEntityDao.Properties.Handle).list();
        for (int i = 0; i < 2; i++) {
            PhotoEntity row = rows.get(i);
            assertTrue(row.getHandle() == i + 1 && row.getDate().matches("\\d{8}T\\d{6}\\.0") && row.getIsExist() == 1
                    && row.getStatus() == 0 && row.getThumbnail().startsWith(app().getCacheDir() + "/thumbnail/")
                    && new File(row.getThumbnail()).isFile() && new File(row.getIdentity()).isFile());
        }
        // Plugged in again: the stored photos are not fetched again; a photo taken afterwards is.
        app().shutdown();
        notice(device(1193));
        // Waits until splitting the log on the end-of-fetch message gives three parts, which marks
        // the second attach's pull as done.
        TestServer.waitFor(() -> runServices() && FileLogger.readLog().split("获取照片结束").length == 3);
        // A photo added to the card after that pull must appear as a third row, and a table count
        // of 3 shows the first two were not stored again.
        jpeg(new File(card, "IMG_0003.JPG"));
        TestServer.waitFor(() -> runServices() && list.getAdapter().getItemCount() == 3);
        assertEquals(3, dao().count());
    }

    @Test
    public void failedPullShowsCannotGetPhotosAndShortSpaceEvictsOldestOriginalFirst() throws Exception {
        jpeg(new File(card, "IMG_0001.JPG"));
        // A plain file takes the place of the cache photo folder, so the pull fails and the main
        // screen opens the notice showing the get-photo failure image.
        File photos = new File(app().getCacheDir(), "photo");
        assertTrue(photos.createNewFile());
        MainActivity main = main();
        notice(device(1193));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestServer.waitFor(() -> runServices() && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(R.drawable.pic_get_photo_fail, shown(open(NotificationCameraConnectActivity.class,
                shadowOf(main).getNextStartedActivity())));

        assertTrue(photos.delete());
        // 16 << 20 is 16 MiB of random bytes, written as each of the two originals.
        byte[] data = new byte[16 << 20];
        new Random().nextBytes(data);
        PhotoEntity[] rows = {new PhotoEntity(), new PhotoEntity()};
        for (int i = 0; i < 2; i++) {
            rows[i].setIdentity(photos + "/" + i + ".jpg");
            FileUtils.writeBytes(data, rows[i].getIdentity());
            rows[i].setThumbnail(rows[i].getIdentity());
            rows[i].setIsExist(1);
            // Create times 2 and 1 make rows[1] the older photo.
            rows[i].setCreate(2 - i);
            dao().insert(rows[i]);
        }
        Robolectric.buildService(CameraConnectService.class).create().get()
                .ensureFreeSpace(NetworkUtils.getAvailableSpace() + (8 << 20));
        // detachAll clears the DAO's identity cache, so load reads the rows as stored rather than
        // the objects in memory.
        dao().detachAll();
        assertEquals(1, dao().load(rows[0].getId()).getIsExist());
        assertEquals(0, dao().load(rows[1].getId()).getIsExist());
        assertFalse(new File(rows[1].getIdentity()).exists());
    }

    @Test
    public void testActionReplacesAllRowsWithSamplePictures() throws Exception {
        PhotoEntity old = new PhotoEntity();
        // The old row's thumbnail is a real file, so the test can check it is deleted along with
        // the row.
        old.setThumbnail(jpeg(new File(card, "old.jpg")).getPath());
        dao().insert(old);
        // The test action reads the sample pictures from the device paths its code names.
        File pictures = new File("/mnt/sdcard/Pictures");
        // mkdirs returns false when the folder already existed, and only a folder made here is
        // removed afterwards.
        boolean made = pictures.mkdirs();
        String[] samples = {"bg_scenery1.jpg", "bg_scenery2.jpg", "bg_scenery3.jpg", "bg_scenery4.jpg", "DSC_0022.JPG"};
        for (String sample : samples) {
            jpeg(new File(pictures, sample));
        }
        try {
            CameraConnectService.startTest(app());
            // Runs the test action that startTest queued.
            runServices();
            TestServer.waitFor(() -> dao().load(old.getId()) == null);
            assertFalse(new File(old.getThumbnail()).exists());
            // After 5 s it adds 100 rows from random samples, each stored from a copy of its sample.
            long count = 0, since = 0;
            // Rows keep arriving for a while, so the loop waits until at least one exists and the
            // count has held steady for 2000 ms.
            while (count == 0 || System.currentTimeMillis() - since < 2000) {
                if (dao().count() != count) {
                    count = dao().count();
                    since = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
            List<PhotoEntity> rows = dao().queryBuilder().where(PhotoEntityDao.Properties.IsExist.eq(1)).list();
            assertEquals(100, rows.size());
            // The stored originals are copies, so the sample folder still holds exactly the five
            // samples.
            assertEquals(samples.length, pictures.list().length);
            for (PhotoEntity row : rows) {
                assertTrue(row.getDate().equals("20171026T115457.0") && new File(row.getIdentity()).isFile());
            }
        } finally {
            // The samples are deleted even when an assertion fails, because they sit at a fixed
            // path outside the test's temporary folders.
            for (String sample : samples) {
                new File(pictures, sample).delete();
            }
            if (made) {
                pictures.delete();
                pictures.getParentFile().delete();
            }
        }
    }
}
