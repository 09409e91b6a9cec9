package app.media;

/**
 * Stand-in for the USB camera library's PTP object info, as Camera.Listener.onObjectInfo passes it.
 */
public class ObjectInfo {
}
