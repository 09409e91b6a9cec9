/*
 * Sends log text to logcat; log, logInfo and logException also append it with a timestamp to
 * log.txt in the app's files folder. init(Context) must run first, since it sets the file that
 * log, readLog and clearLog use. The file methods are synchronized on the class, so an append
 * never interleaves with a read or a delete.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志: log/logInfo/logException append to a file in the app's files folder, which the status
 * service sends with readLog and empties with clearLog. logDebug and logError go to logcat only.
 */
public class FileLogger {
    private static final String TAG = "zalbera";
    private static File logFile;

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    public static synchronized void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Append mode creates the file again after clearLog has removed it; a write failure is
        // only logged and never reaches the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "写日志失败", e);
        }
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        log(msg);
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logException(String msg, Throwable t) {
        // Only t.toString() is written, so the file does not keep the stack trace.
        log(msg + " " + t);
    }

    public static synchronized String readLog() {
        try {
            // The whole file is read into memory and decoded as UTF-8; a missing or unreadable
            // file gives "".
            return logFile.exists() ? new String(FileUtils.readBytes(logFile.getPath()), "UTF-8") : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static synchronized void clearLog() {
        logFile.delete();
    }
}
