package app.camera;

/**
 * Stand-in for the USB camera library's options. The app uses the defaults only.
 */
public class CameraOptions {
}
