/*
 * Formats byte counts for display.
 */
package app.util;

import java.util.Locale;

public class NumberFormatter {

    /**
     * Bytes as a size with two decimals, for example 1536 gives "1.50KB".
     */
    public static String formatSize(long size) {
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        double value = size;
        int i = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB: 1048576 gives "1.00MB"
        // and 0 gives "0.00B". Math.abs lets negative sizes scale too, and Locale.ENGLISH keeps
        // "." as the decimal mark.
        while (Math.abs(value) >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", value, units[i]);
    }
}
