package app.camera;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * Stand-in for the USB camera library's connection: the opened device and its bulk endpoints.
 */
public class UsbConnection {

    final UsbDeviceConnection connection;
    final UsbEndpoint bulkIn;
    final UsbEndpoint bulkOut;
    final int vendorId;
    final int productId;

    public UsbConnection(UsbDeviceConnection connection, UsbEndpoint bulkIn, UsbEndpoint bulkOut, int vendorId, int productId) {
        this.connection = connection;
        this.bulkIn = bulkIn;
        this.bulkOut = bulkOut;
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
