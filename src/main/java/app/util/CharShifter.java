/*
 * Shifts each char of a string by a fixed number of code units, and shifts it back.
 */
package app.util;

/**
 * Moves every char of a string by n code units; unshiftChars undoes shiftChars.
 */
public class CharShifter {

    public static String shiftChars(String s, int n) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The cast wraps modulo 65536, so unshifting restores the text even when a shift
            // passes the end of the char range; "abc" shifted by 1 gives "bcd".
            chars[i] = (char) (chars[i] + n);
        }
        return new String(chars);
    }

    public static String unshiftChars(String s, int n) {
        return shiftChars(s, -n);
    }
}
