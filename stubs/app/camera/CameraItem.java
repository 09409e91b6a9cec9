package app.camera;

/**
 * Stand-in for the USB camera library's item on a card, as CameraListener passes it.
 */
public class CameraItem {
}
