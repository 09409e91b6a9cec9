package app.camera;

/**
 * Stand-in for the USB camera library's camera of vendor 1193 (0x04a9).
 */
public class CameraV1 extends PtpCamera {

    public CameraV1(UsbConnection connection, Camera.Listener listener, CameraOptions options) {
        super(connection, listener, options);
    }

    @Override
    public String getName() {
        return "Canon PTP camera";
    }
}
