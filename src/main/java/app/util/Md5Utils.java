/*
 * Computes hex MD5 digests of strings and byte arrays.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 32 lower-case hex digits of the MD5 of s.
     */
    public static String md5(String s) {
        // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
        // encoding.
        return md5(s.getBytes());
    }

    /**
     * 32 lower-case hex digits of the MD5 of data.
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff gives 0..255, so each byte prints as exactly two digits; for
                // example -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
