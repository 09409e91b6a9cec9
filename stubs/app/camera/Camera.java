package app.camera;

import android.graphics.Bitmap;

import app.media.ImageSource;
import app.media.ObjectInfo;

/**
 * Stand-in for the USB camera library's camera interface: the requests the app sends and the
 * events it receives as a Listener.
 */
public interface Camera {

    enum State { Starting, Active, Stopped }

    /**
     * Events of the camera. The stand-in delivers them on the main thread.
     */
    interface Listener {
        void onConnected(Camera camera);
        void onDisconnected(Camera camera);
        void onNoCameraFound();
        void onError(String err);
        void onObjectCount(int err, int num);
        void onObjectDeleted(int handle, boolean success);
        void onObjectHandles(int storageId, int[] handles);
        void onCaptureStart();
        void onObjectInfo(ObjectInfo item);
        void onCaptureComplete();
        void onImageRetrieved(int err, ImageSource type, Bitmap bmp, Bitmap thumb);
        void onLiveViewStart();
        void onObjectRemoved(int handle);
        void onLiveViewStop();
        void onFocusStart();
        void onLiveViewStateChanged(boolean state);
        void onFocusEnd();
        void onObjectAdded(int handle, int format);
        void onObjectChanged(int handle);
        void onRequestResult(String actionId, String result);
    }

    State getState();

    void setBusy(boolean busy);

    String getName();

    void close();

    void setProperty(CameraProperty property);

    void retrieveStorages(CameraCallbacks.StorageListener listener);

    void scanStorage(CameraCallbacks.StorageListener listener, int storageId, int format);

    void requestThumbnail(CameraCallbacks.ThumbnailListener listener, int handle);

    void requestPicture(CameraCallbacks.PictureListener listener, int handle);
}
