/*
 * Reads and writes whole files as byte arrays.
 */
package app.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes data to path, creating its folder first.
     */
    public static void writeBytes(byte[] data, String path) throws IOException {
        File file = new File(path);
        // mkdirs does nothing if the folder already exists; the file itself is then overwritten,
        // not appended to.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file's length, and readFully throws EOFException if fewer
        // bytes arrive.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }
}
