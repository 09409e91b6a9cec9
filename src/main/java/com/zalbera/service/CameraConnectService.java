/*
 * IntentService that pulls photos from a connected camera into the app cache and records them as
 * PhotoEntity rows. Intents run one at a time on the worker thread, while camera callbacks are
 * posted to a Handler. The work follows a chain: retrieveStorages fills handleNames through
 * onStorageFound, and onStoragesRetrieved starts scanHandles on an io thread. Each scan reports
 * handles to requestThumbnails, and saveThumbnail stores each thumbnail and requests the full
 * picture. onPictureTransferred then stores a downscaled original, marks the row present and
 * broadcasts INSERT_PICTURE. The application's isConnecting flag paces the scans, and
 * ensureFreeSpace evicts the oldest stored photos when space runs low.
 */
package com.zalbera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.annimon.stream.Stream;

import app.util.FileLogger;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.Md5Utils;
import app.util.NetworkUtils;

import com.zalbera.JSApplication;
import com.zalbera.model.entity.PhotoEntity;
import com.zalbera.model.entity.PhotoEntityDao;

import app.db.DaoHolder;

import app.camera.Camera;
import app.camera.CameraCallbacks;
import app.camera.PtpConstants;

import app.media.ImageSource;

import rx.Subscriber;
import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CameraConnectService extends IntentService
        implements CameraCallbacks.ThumbnailListener, CameraCallbacks.PictureListener, CameraCallbacks.StorageListener {

    /**
     * Action strings that the static start helpers put on the intent; onHandleIntent dispatches on
     * them and ignores any other action.
     */
    private static final String ACTION_INITIALIZE = "com.android.zalbera.CAMERA_INITIALIZE";
    /**
     * 列出所有存储卡<==>onStorageFound
     */
    private static final String ACTION_RETRIEVE_STORAGE = "com.android.zalbera.CAMERA_RETRIEVE_STORAGE";
    private static final String ACTION_CONNECT = "com.android.zalbera.CAMERA_CONNECT";
    private static final String ACTION_TEST = "com.android.zalbera.TEST";
    private static final String ACTION_OBJECT_ADD = "com.android.zalbera.OBJECT_ADD";

    /**
     * Created while the service is constructed on the main thread, so callbacks posted through it
     * run on the main looper, not on the worker thread.
     */
    private final Handler handler = new Handler();
    /**
     * Maps a storage handle to its name; filled by onStorageFound and walked by scanHandles, and a
     * repeated handle overwrites the earlier name.
     */
    HashMap<Integer, String> handleNames = new HashMap<>();
    /**
     * Handles whose thumbnail has been requested; created on first use and never cleared, so each
     * handle is requested at most once for the life of this instance.
     */
    List<Integer> pendingHandles;
    LocalBroadcastManager broadcastManager;
    /**
     * Held only in onPictureTransferred, so concurrent transfers look up and update their rows one
     * at a time.
     */
    private Lock lock = new ReentrantLock();

    public CameraConnectService() {
        super("CameraConnectService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void startInitialize(Context context) {
        Intent intent = new Intent(context, CameraConnectService.class);
        intent.setAction(ACTION_INITIALIZE);
        context.startService(intent);
    }

    public static void startRetrieveStorage(Context context) {
        Intent intent = new Intent(context, CameraConnectService.class);
        intent.setAction(ACTION_RETRIEVE_STORAGE);
        context.startService(intent);
    }

    public static void startConnect(Context context) {
        Intent intent = new Intent(context, CameraConnectService.class);
        intent.setAction(ACTION_CONNECT);
        context.startService(intent);
    }

    public static void startTest(Context context) {
        Intent intent = new Intent(context, CameraConnectService.class);
        intent.setAction(ACTION_TEST);
        context.startService(intent);
    }

    /**
     * A handle of 0 counts as missing in onHandleIntent, so it never leads to a thumbnail request.
     */
    public static void startObjectAdd(Context context, int handle) {
        Intent intent = new Intent(context, CameraConnectService.class);
        intent.setAction(ACTION_OBJECT_ADD);
        intent.putExtra("ss_handle", handle);
        context.startService(intent);
    }

    /**
     * Stopping an IntentService ends its worker, and intents still in its queue are dropped.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, CameraConnectService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        // Actions are handled one at a time on the IntentService worker thread, in the order they
        // were started.
        if (ACTION_INITIALIZE.equals(action)) {
            // 确保有足够的空闲空间
            ensureFreeSpace(20000);
            initCamera();
        } else if (ACTION_RETRIEVE_STORAGE.equals(action)) {
            Camera camera = getApp().getCamera();
            // Skipped while isConnecting is set, so the storages are not listed again in the
            // middle of a scan.
            if (camera != null && !getApp().isConnecting()) {
                camera.retrieveStorages(this);
            }
        } else if (ACTION_CONNECT.equals(action)) {
            connectCamera();
        } else if (ACTION_OBJECT_ADD.equals(action)) {
            // 0 is the default when the extra is missing and means no handle.
            final int handle = intent.getIntExtra("ss_handle", 0);
            if (handle != 0) {
                Camera camera = getApp().getCamera();
                if (camera != null)
                    camera.requestThumbnail(this, handle);
            }
        } else if (ACTION_TEST.equals(action)) {
            // Test path: wipes every stored photo and its files, then fills the table with
            // generated sample rows.
            clearPhotos();
            startThumbnailTest();
        }
    }

    private void clearPhotos() {
        // The files are deleted before the rows while their paths are still known; deleteAll then
        // removes every row.
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        Stream.of(dao.loadAll())
                .forEach(i -> deleteEntityFiles(i));
        dao.deleteAll();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void deleteEntityFiles(PhotoEntity entity) {
        // Null or empty paths are skipped, and a file that is already gone is not an error.
        if (!TextUtils.isEmpty(entity.getIdentity())) {
            File original = new File(entity.getIdentity());
            if (original.exists()) original.delete();
        }
        if (!TextUtils.isEmpty(entity.getThumbnail())) {
            File thumbnail = new File(entity.getThumbnail());
            if (thumbnail.exists()) thumbnail.delete();
        }
    }

    private void startThumbnailTest() {
        // The test runs on a new thread so that onHandleIntent returns at once instead of blocking
        // the worker for the whole test.
        rx.Observable.create((rx.Observable.OnSubscribe) t -> runThumbnailTest((Subscriber) t))
                .observeOn(rx.schedulers.Schedulers.newThread())
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .subscribe();
    }

    /**
     * Waits 5 s, then creates 100 rows, each with a thumbnail drawn from one of five sample
     * images, a random status from 0 to 3 and handle i, and feeds each one through
     * onPictureTransferred as if the camera had sent it.
     */
    private void runThumbnailTest(Subscriber emitter) {
        try {
            Thread.sleep(5000);
            FileLogger.logDebug("测试线程开始");
            String pictures[] = new String[]{
                    "/mnt/sdcard/Pictures/bg_scenery1.jpg",
                    "/mnt/sdcard/Pictures/bg_scenery2.jpg",
                    "/mnt/sdcard/Pictures/bg_scenery3.jpg",
                    "/mnt/sdcard/Pictures/bg_scenery4.jpg",
                    "/mnt/sdcard/Pictures/DSC_0022.JPG"
            };
            PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
            String home = getCacheDir() + "/";
            Random random = new Random();
            for (int i = 0; i < 100; i++) {
                String key = pictures[random.nextInt(5)];
                Bitmap bmp = BitmapFactory.decodeFile(key);
                // The name is the current time in ms; two rows written in the same millisecond
                // share a path, and the later write replaces the file.
                String thumbnail = home + "thumbnail/" + System.currentTimeMillis() + ".jpg";
                FileUtils.writeBytes(ImageUtils.compressToBytes(bmp, 100), thumbnail);
                PhotoEntity entity = new PhotoEntity();
                entity.setThumbnail(thumbnail);
                String date = "20171026T115457.0";
                entity.setDate(date);
                entity.setCreate(System.currentTimeMillis());
                // Marked not present so that onPictureTransferred will process the row.
                entity.setIsExist(0);
                int r = random.nextInt(4);
                entity.setStatus(r);
                entity.setLevel(2);
                entity.setHandle(i);
                dao.insertOrReplace(entity);
                FileLogger.logDebug("insert thumbnail success:" + i);
                // The transfer deletes the file it is given, so it gets a copy of the sample.
                String transferred = home + "transfer_" + i + ".jpg";
                FileUtils.writeBytes(FileUtils.readBytes(key), transferred);
                onPictureTransferred(i, transferred, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCamera() {
        FileLogger.logDebug("初始化相机");
    }

    private void connectCamera() {
        FileLogger.logDebug("相机连接");
    }

    @Override
    public void onStorageFound(int handle, String name) {
        FileLogger.log(String.format("发现存储设备[%s]", name));
        // Called once per storage; scanHandles reads this map later, and so do the failure logs.
        handleNames.put(handle, name);
    }

    public JSApplication getApp() {
        // The cast throws ClassCastException unless the application is a JSApplication.
        return (JSApplication) getApplication();
    }

    @Override
    public void onStoragesRetrieved() {
        // Posted to the main thread; onAllStorageFound then moves the scan off that thread.
        handler.post(() -> onAllStorageFound());
    }

    final void onAllStorageFound() {
        FileLogger.logDebug("onAllStorageFound 获取存储卡信息");
        Subscription subscription = getApp().getSubscription();
        if (subscription != null) {
            subscription.isUnsubscribed();
        }
        // The new scan subscription is stored in place of the old one; scanHandles runs on an io
        // thread because it blocks while polling.
        getApp().setSubscription(rx.Observable.create((rx.Observable.OnSubscribe) s -> scanHandles((Subscriber) s))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe());
    }

    /**
     * Scans one storage at a time: each scan sets isConnecting, and the loop polls every 10 s
     * until requestThumbnails or onStorageScanFailed clears it.
     */
    void scanHandles(Subscriber emitter) {
        for (int handle : handleNames.keySet()) {
            if (getApp().getCamera() != null) {
                FileLogger.log("扫描[" + handleNames.get(handle) + "]");
                getApp().getCamera().scanStorage(this, handle, PtpConstants.FORMAT_JPEG);
                getApp().setConnecting(true);
            }
            while (getApp().isConnecting()) {
                try {
                    // Polling every 10 000 ms means the next storage can start up to 10 s after
                    // the previous one has finished.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps waiting until the flag
                    // clears.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onObjectHandlesFound(final int[] handles) {
        // Posted to the main thread, where requestThumbnails runs.
        handler.post(() -> requestThumbnails(handles));
    }

    /**
     * Requests a thumbnail for each handle that has no present row and has not been requested
     * before; e.g. with handles 5, 7 and 9, a present row for 7 and 9 already pending, only 5 is
     * requested.
     */
    private void requestThumbnails(final int[] handles) {
        FileLogger.log(String.format("扫描到相机一共有 %d 张照片", handles.length));
        if (pendingHandles == null) {
            pendingHandles = new ArrayList<>();
        }
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        // Rows with IsExist other than 0 are photos already stored; rows still waiting for their
        // picture do not block a new request.
        List<PhotoEntity> entities = dao.queryBuilder()
                .where(PhotoEntityDao.Properties.IsExist.notEq(0))
                .list();
        for (final int handle : handles) {
            if (!Stream.of(entities).anyMatch((i) -> isEntityWithHandle(handle, i)) && !pendingHandles.contains(handle)) {
                pendingHandles.add(handle);
                if (getApp().getCamera() != null) {
                    getApp().setConnecting(true);
                    getApp().getCamera().requestThumbnail(this, handle);
                } else {
                    getApp().setConnecting(false);
                    break;
                }
            }
        }
        // Clearing the flag releases scanHandles to move on to the next storage; the thumbnails
        // themselves arrive later through onThumbnailReceived.
        getApp().setConnecting(false);
        FileLogger.log("获取照片结束");
    }

    static boolean isEntityWithHandle(int handle, PhotoEntity i) {
        return i.getHandle() == handle;
    }

    @Override
    public void onStorageScanFailed(int handle, String name) {
        FileLogger.log(String.format("扫描存储设备[%s]失败[%s]",
                handleNames.get(handle), name));
        // Clearing the flag lets scanHandles go on to the next storage after a failed scan.
        getApp().setConnecting(false);
    }

    @Override
    public void onThumbnailReceived(int handle, ImageSource imageSource, Bitmap bmp) {
        // Saving runs on the main thread through the handler.
        handler.post(() -> saveThumbnail(imageSource, bmp, handle));
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void saveThumbnail(ImageSource imageSource, Bitmap bmp, int handle) {
        try {
            JSApplication application = (JSApplication) getApplication();
            Camera camera = application.getCamera();
            // A missing camera, source or bitmap skips the photo without logging.
            if (camera != null && imageSource != null && bmp != null) {
                String home = getCacheDir().getAbsolutePath() + "/";
                String originalName = imageSource.fileName + imageSource.modificationDate + imageSource.captureDate;
                String key = Md5Utils.md5(originalName);
                key += ".jpg";
                String thumbnail = home + "thumbnail/" + key;
                PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
                List<PhotoEntity> entities =
                        dao.queryBuilder().where(PhotoEntityDao.Properties.Thumbnail.eq(thumbnail)).list();
                // Only a present row with this path blocks the save; a row still at IsExist 0 does
                // not, so the thumbnail is written again and the picture is requested again.
                if (!Stream.of(entities).anyMatch(i -> isEntityWithPath(thumbnail, i))) {
                    PhotoEntity entity = new PhotoEntity();
                    // The thumbnail is encoded as JPEG at quality 90, and ten times its size must
                    // be free; e.g. a 30 000-byte thumbnail needs more than 300 000 bytes
                    // available.
                    byte[] buffer = ImageUtils.compressToBytes(bmp, 90);
                    // 确保有足够的空间
                    ensureFreeSpace(10 * buffer.length);
                    FileUtils.writeBytes(buffer, thumbnail);
                    entity.setThumbnail(thumbnail);
                    String date = imageSource.captureDate;
                    entity.setDate(date);
                    // IsExist 0 means the thumbnail is saved but the picture is not yet
                    // transferred, the exact state onPictureTransferred looks for.
                    entity.setIsExist(0);
                    entity.setHandle(handle);
                    entity.setStatus(0);
                    dao.insertOrReplace(entity);
                    FileLogger.logDebug("缩略图" + handle);
                    // The picture is requested only after the row exists, since
                    // onPictureTransferred finds the row by its handle.
                    camera.requestPicture(this, handle);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and announced with the CAMERA_PULL_PICTURE_FAIL broadcast.
            e.printStackTrace();
            FileLogger.log(e.getMessage());
            broadcastManager.sendBroadcast(new Intent("com.android.zalbera.CAMERA_PULL_PICTURE_FAIL"));
        }
    }

    static boolean isEntityWithPath(String path, PhotoEntity i) {
        return i.getThumbnail().equals(path) && i.getIsExist() != 0;
    }

    @Override
    public void onPictureTransferred(int handle, String name, int totalSize) {
        String home = getCacheDir().getAbsolutePath();
        String folder = home + "/photo/";
        PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
        lock.lock();
        try {
            List<PhotoEntity> entities =
                    dao.queryBuilder().where(PhotoEntityDao.Properties.Handle.eq(handle)).build().list();
            // With no matching row, or a row already present, the picture is dropped; the finally
            // block still deletes the transferred file.
            if (entities != null && entities.size() > 0) {
                PhotoEntity entity = entities.get(0);
                if (entity.getIsExist() == 0) {
                    Bitmap bmp = ImageUtils.decodeSampledBitmap(name, 2);
                    byte[] buffer = ImageUtils.compressToBytes(bmp, 100);
                    // Five times the encoded size must be free; e.g. 2 000 000 bytes needs more
                    // than 10 000 000 available.
                    ensureFreeSpace(buffer.length * 5);
                    // Reusing the thumbnail's name pairs the original with its thumbnail, e.g.
                    // thumbnail/abc.jpg becomes photo/abc.jpg.
                    String thumbnail = new File(entity.getThumbnail()).getName();
                    String original = folder + thumbnail;
                    FileUtils.writeBytes(buffer, original);
                    // EXIF data is copied from the transferred file because re-encoding the bitmap
                    // drops it.
                    ImageUtils.copyExifAttributes(name, original);
                    entity.setIdentity(original);
                    entity.setIsExist(1);
                    // The Create time sets the eviction order in ensureFreeSpace, oldest first.
                    entity.setCreate(System.currentTimeMillis());
                    entity.setLevel(2);
                    dao.update(entity);
                    FileLogger.logDebug("原图" + handle);
                    Intent intent = new Intent("com.android.zalbera.INSERT_PICTURE");
                    intent.putExtra("ss_id", entity.getId());
                    broadcastManager.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.log(e.getMessage());
            broadcastManager.sendBroadcast(new Intent("com.android.zalbera.CAMERA_PULL_PICTURE_FAIL"));
        } finally {
            // The transferred file is deleted on every path, including failures and unmatched
            // handles, and the lock is released last.
            File file = new File(name);
            if (file.exists()) file.delete();
            lock.unlock();
        }
    }

    /**
     * 确保有至少有 freeSpace 的闲置空间
     */
    public void ensureFreeSpace(long freeSpaceInBytes) {
        // Nothing is evicted while more than freeSpaceInBytes is available; an equal amount counts
        // as not enough.
        if (freeSpaceInBytes >= NetworkUtils.getAvailableSpace()) {
            PhotoEntityDao dao = DaoHolder.daoSession.getPhotoEntityDao();
            // Eviction candidates are the present photos, oldest Create first.
            List<PhotoEntity> entities = dao.queryBuilder()
                    .where(PhotoEntityDao.Properties.IsExist.eq(1))
                    .orderAsc(PhotoEntityDao.Properties.Create)
                    .list();
            // Evicts one photo per pass and checks free space again, stopping when it is enough or
            // no candidates remain; e.g. needing 300 000 bytes with 100 000 free deletes the
            // oldest photos until more than 300 000 is available.
            while (freeSpaceInBytes >= NetworkUtils.getAvailableSpace() && entities.size() > 0) {
                PhotoEntity entity = entities.get(0);
                entities.remove(entity);
                // A present row is expected to have an identity path, because onPictureTransferred
                // sets it before marking the row present.
                File original = new File(entity.getIdentity());
                if (original.exists()) {
                    // noinspection ResultOfMethodCallIgnored
                    original.delete();
                }
                File thumbnail = new File(entity.getThumbnail());
                if (thumbnail.exists()) {
                    // noinspection ResultOfMethodCallIgnored
                    thumbnail.delete();
                }
                // The row is kept but marked not present, so it no longer counts as stored in
                // requestThumbnails or saveThumbnail.
                entity.setIsExist(0);
                dao.update(entity);
            }
        }
    }

}
