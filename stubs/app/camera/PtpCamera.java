package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.media.ImageSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the USB camera library's PTP camera. The camera's memory card is a folder, named
 * by the system property "zalbera.camera.card" (default: "camera-card" in the external storage
 * folder); its JPEG files are the card's objects. The card missing at connect is an error, the
 * card going away later is a disconnect. All work runs on the camera's own thread, which serves
 * the requests in order and looks at the card every second; Listener events are posted to the
 * main thread.
 */
public abstract class PtpCamera implements Camera {

    public static final String CARD_SETTING = "zalbera.camera.card";
    /** The one storage of the card, as PTP numbers the first one. */
    static final int STORAGE_ID = 0x00010001;
    /** Longest side a thumbnail is decoded to, at most twice this. */
    private static final int THUMBNAIL_SIZE = 160;

    final UsbConnection connection;
    private final Camera.Listener listener;
    private final File card;
    private final BlockingQueue<Runnable> requests = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::run, "PtpCamera");
    private final Handler main = new Handler(Looper.getMainLooper());
    /** File names in the order they got their handle; a handle is the index plus 1. */
    private final List<String> known = new ArrayList<>();
    /** New files with their size at the last poll, reported once the size holds still. */
    private final Map<String, Long> arriving = new HashMap<>();
    private volatile State state = State.Starting;

    public PtpCamera(UsbConnection connection, Camera.Listener listener, CameraOptions options) {
        this.connection = connection;
        this.listener = listener;
        card = new File(System.getProperty(CARD_SETTING,
                new File(Environment.getExternalStorageDirectory(), "camera-card").getPath()));
        thread.start();
    }

    private void run() {
        String[] names = listCard();
        if (names == null) {
            state = State.Stopped;
            main.post(() -> listener.onError("no memory card at " + card));
            return;
        }
        known.addAll(Arrays.asList(names));
        synchronized (this) {
            // A close() before this point keeps the camera stopped.
            if (state == State.Stopped) return;
            state = State.Active;
        }
        main.post(() -> listener.onConnected(this));
        long nextPoll = System.currentTimeMillis() + 1000;
        try {
            while (state == State.Active) {
                Runnable request = requests.poll(nextPoll - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (request != null) request.run();
                if (System.currentTimeMillis() >= nextPoll) {
                    poll();
                    nextPoll = System.currentTimeMillis() + 1000;
                }
            }
        } catch (InterruptedException e) {
            // close() ends the thread.
        }
    }

    private void poll() {
        String[] names = listCard();
        if (names == null) {
            state = State.Stopped;
            main.post(() -> listener.onDisconnected(this));
            return;
        }
        for (String name : names) {
            long size = new File(card, name).length();
            // put returns the size seen at the previous poll, so a new JPEG is announced only once
            // two polls a second apart see the same non-zero size: 5120 and then 5120 again
            // announces it on the second poll. A PTP camera raises its ObjectAdded event itself
            // when it stores an image.
            if (!known.contains(name) && size > 0 && Long.valueOf(size).equals(arriving.put(name, size))) {
                arriving.remove(name);
                int handle = handleOf(name);
                main.post(() -> listener.onObjectAdded(handle, PtpConstants.FORMAT_JPEG));
            }
        }
    }

    /** The card's JPEG file names, sorted; null when the card folder is not there. */
    private String[] listCard() {
        String[] names = card.list((dir, name) -> name.toLowerCase(Locale.US).matches(".*\\.jpe?g"));
        if (names != null) Arrays.sort(names);
        return names;
    }

    /**
     * In this stub a handle is the name's position in known counting from 1, so a name keeps its
     * handle and handles follow first-seen order; a PTP camera assigns its own object handles.
     */
    private int handleOf(String name) {
        if (!known.contains(name)) known.add(name);
        return known.indexOf(name) + 1;
    }

    /** An unknown handle names a file that is not on the card. */
    private File fileOf(int handle) {
        // A handle outside 1..known.size() maps to a name that listCard never returns, so a
        // thumbnail request gets nulls and a picture request gets size 0; a PTP camera answers
        // such a handle with an invalid-handle response.
        return new File(card, handle > 0 && handle <= known.size() ? known.get(handle - 1) : "#" + handle);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setBusy(boolean busy) {
        // Requests are served one after another on the camera thread; there is nothing to hold.
    }

    public String getDeviceInfo() {
        return String.format(Locale.US, "vendor %d, product %d, card %s", connection.vendorId, connection.productId, card);
    }

    @Override
    public void close() {
        synchronized (this) {
            state = State.Stopped;
        }
        thread.interrupt();
        if (connection.connection != null) connection.connection.close();
    }

    @Override
    public void setProperty(CameraProperty property) {
        // The card folder has no device properties to set.
    }

    @Override
    public void retrieveStorages(final CameraCallbacks.StorageListener listener) {
        requests.add(() -> {
            if (card.isDirectory()) listener.onStorageFound(STORAGE_ID, card.getName());
            listener.onStoragesRetrieved();
        });
    }

    @Override
    public void scanStorage(final CameraCallbacks.StorageListener listener, final int storageId, final int format) {
        requests.add(() -> {
            String[] names = listCard();
            if (storageId != STORAGE_ID || names == null) {
                listener.onStorageScanFailed(storageId, "no such storage");
                return;
            }
            // Every object on the card is a JPEG, so another format finds none.
            int[] handles = new int[format == PtpConstants.FORMAT_JPEG ? names.length : 0];
            for (int i = 0; i < handles.length; i++) handles[i] = handleOf(names[i]);
            listener.onObjectHandlesFound(handles);
        });
    }

    @Override
    public void requestThumbnail(final CameraCallbacks.ThumbnailListener listener, final int handle) {
        requests.add(() -> {
            File file = fileOf(handle);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bmp = file.isFile() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
            listener.onThumbnailReceived(handle, bmp == null ? null : imageSourceOf(file), bmp);
        });
    }

    private static ImageSource imageSourceOf(File file) {
        SimpleDateFormat ptp = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.0'", Locale.US);
        String modified = ptp.format(new Date(file.lastModified()));
        String captured = modified;
        try {
            String exif = new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (exif != null) captured = ptp.format(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif));
        } catch (IOException | ParseException e) {
            // Without a readable EXIF date the file's time stands for the capture time.
        }
        return new ImageSource(file.getName(), modified, captured);
    }

    @Override
    public void requestPicture(final CameraCallbacks.PictureListener listener, final int handle) {
        requests.add(() -> {
            File copy = new File(System.getProperty("java.io.tmpdir"), "ptp-" + handle + ".jpg");
            int size = 0;
            try (InputStream in = new FileInputStream(fileOf(handle)); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; size += n) out.write(buffer, 0, n);
            } catch (IOException e) {
                // A failed transfer hands on a path with no file, which the listener fails to read.
                copy.delete();
                size = 0;
            }
            listener.onPictureTransferred(handle, copy.getPath(), size);
        });
    }
}
