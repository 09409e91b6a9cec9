package app.camera;

/**
 * Stand-in for the USB camera library's PTP constants.
 */
public class PtpConstants {

    /** PTP object format code of EXIF/JPEG images (0x3801). */
    public static final int FORMAT_JPEG = 14337;

    public static String getFormatName(int format) {
        return format == FORMAT_JPEG ? "JPEG" : String.format("0x%04x", format);
    }
}
