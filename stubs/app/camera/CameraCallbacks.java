package app.camera;

import android.graphics.Bitmap;

import app.media.ImageSource;

/**
 * Stand-in for the USB camera library's request callbacks. The stand-in calls them on the
 * camera's own thread.
 */
public interface CameraCallbacks {

    interface StorageListener {
        void onStorageFound(int handle, String name);
        void onStoragesRetrieved();
        void onObjectHandlesFound(int[] handles);
        void onStorageScanFailed(int handle, String name);
    }

    interface ThumbnailListener {
        /** imageSource and bmp are null when the object cannot be read. */
        void onThumbnailReceived(int handle, ImageSource imageSource, Bitmap bmp);
    }

    interface PictureListener {
        /** name is a temporary copy of the original, which the listener owns and deletes. */
        void onPictureTransferred(int handle, String name, int totalSize);
    }
}
