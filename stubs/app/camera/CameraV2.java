package app.camera;

/**
 * Stand-in for the USB camera library's camera of vendor 1200 (0x04b0).
 */
public class CameraV2 extends PtpCamera {

    public CameraV2(UsbConnection connection, Camera.Listener listener, CameraOptions options) {
        super(connection, listener, options);
    }

    @Override
    public String getName() {
        return "Nikon PTP camera";
    }
}
