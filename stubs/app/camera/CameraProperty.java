package app.camera;

/**
 * Stand-in for the USB camera library's device property, as Camera.setProperty takes it.
 */
public class CameraProperty {
}
