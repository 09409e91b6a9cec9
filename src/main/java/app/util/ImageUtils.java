/*
 * Prepares camera photos for upload. It decodes an image scaled to a long side chosen by quality
 * and turned upright, compresses bitmaps to JPEG bytes or files, and copies or reports a fixed set
 * of EXIF tags. Bitmap.compress writes no EXIF data, so a file made by saveBitmap carries tags
 * only after copyExifAttributes.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageUtils {

    /**
     * Long side in pixels for each quality (resolution mode) 0..2.
     */
    private static final int[] LONG_SIDES = new int[] { 1920, 2560, 3200 };

    /**
     * The EXIF tags copied and reported. Orientation is left out: decodeSampledBitmap already
     * turns the pixels upright.
     */
    private static final String[] TAGS = new String[] {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF };

    /**
     * EXIF orientation 1..8; 1 (normal) when the file has none.
     */
    public static int getOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static void setOrientation(String path, int orientation) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // Writes the changed tag back into the file; without this call the change is lost.
        exif.saveAttributes();
    }

    /**
     * Decodes path with its long side cut to LONG_SIDES[quality] (never enlarged) and its pixels
     * turned by its EXIF orientation.
     */
    public static Bitmap decodeSampledBitmap(String path, int quality) throws IOException {
        // A quality outside 0..2 throws ArrayIndexOutOfBoundsException here.
        int target = LONG_SIDES[quality];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass only outWidth and outHeight are filled, so the size is known without
        // loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still reach the target, so the
        // decoded image is never smaller than the target. For example, a 4000x3000 photo at
        // quality 0 (1920): 4000/2 = 2000 ≥ 1920 gives a sample size of 2, then 4000/4 = 1000
        // stops the loop, so it decodes at 2000x1500.
        while (longSide / (options.inSampleSize * 2) >= target)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // The exact scale then brings the long side to the target: 1920/2000 = 0.96 gives
        // 1920x1440. Taking the min with 1 keeps a smaller image at its own size.
        float scale = Math.min(1f, (float) target / Math.max(bmp.getWidth(), bmp.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Only 90, 180 and 270 add a turn; any other value leaves the pixels as decoded. The
        // rotation follows the scale in the matrix.
        switch (getOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    public static byte[] compressToBytes(Bitmap bmp, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Here quality is the JPEG level 0..100, unlike the 0..2 index that decodeSampledBitmap
        // takes.
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static void saveBitmap(Bitmap bmp, String path) throws IOException {
        // Uses JPEG level 100; writeBytes creates the folder and overwrites any existing file.
        FileUtils.writeBytes(compressToBytes(bmp, 100), path);
    }

    public static void copyExifAttributes(String from, String to) throws IOException {
        ExifInterface src = new ExifInterface(from);
        ExifInterface dst = new ExifInterface(to);
        for (String tag : TAGS) {
            String value = src.getAttribute(tag);
            // Tags missing from the source are skipped, so the destination keeps its own value for
            // them.
            if (value != null)
                dst.setAttribute(tag, value);
        }
        // The destination must be a format that ExifInterface can write, such as JPEG, or saving
        // throws an IOException.
        dst.saveAttributes();
    }

    /**
     * The file's TAGS as a JSON object, for example {"Make":"NIKON","Model":"D750"}.
     */
    public static String getExifAttributesJson(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // LinkedHashMap keeps the TAGS order in the JSON; missing tags are left out, so a file
        // with none of them gives {}.
        Map<String, String> map = new LinkedHashMap<>();
        for (String tag : TAGS) {
            if (exif.getAttribute(tag) != null)
                map.put(tag, exif.getAttribute(tag));
        }
        return new Gson().toJson(map);
    }
}
