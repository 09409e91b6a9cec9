package app.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the USB camera library's listener of camera items and properties.
 */
public interface CameraListener {
    void onListCompleted(boolean completed);
    void onItemAdded(CameraItem item);
    void onItemChanged(CameraItem item);
    void onProgress(int current, int total);
    void onValuesReceived(int property, int[] values);
    void onError(String message);
    void onStarted();
    void onFinished(boolean success);
    void onCameraReady();
    void onCameraStopped();
    void onPropertyReceived(CameraProperty property);
    void onPictureReceived(int handle, String filename, Bitmap bitmap, Bitmap thumbnail);
    void onStatusChanged(int state, int code);
}
