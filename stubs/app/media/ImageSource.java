package app.media;

/**
 * Stand-in for the USB camera library's image description: the file's name on the card and its
 * dates in PTP form (yyyyMMdd'T'HHmmss.0).
 */
public class ImageSource {

    public final String fileName;
    public final String modificationDate;
    public final String captureDate;

    public ImageSource(String fileName, String modificationDate, String captureDate) {
        this.fileName = fileName;
        this.modificationDate = modificationDate;
        this.captureDate = captureDate;
    }
}
