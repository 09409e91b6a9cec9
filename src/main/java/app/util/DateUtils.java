/*
 * Reformats a date string from one SimpleDateFormat pattern to another.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * Rewrites date from one pattern to another; "" when it does not parse.
     * For example "20171026T115457.0" with "yyyyMMdd'T'HHmmss'.0'" to "yyyy-MM-dd HH:mm:ss" gives
     * "2017-10-26 11:54:57".
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // New formatters on every call mean no formatter is shared between threads;
            // Locale.ENGLISH keeps month and day names the same on every device.
            return new SimpleDateFormat(toPattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            // Any failure yields "" instead of an exception: text that does not match, an invalid
            // pattern, or a null date.
            return "";
        }
    }
}
