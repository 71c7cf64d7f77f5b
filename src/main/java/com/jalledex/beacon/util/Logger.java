package com.jalledex.beacon.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to Logcat, and appends the same line to a log file in Logger's own folder on external
 * storage.
 */
public class Logger {
    private static final String TAG = "BeaconScan";

    private static final String FOLDER = "BeaconScanLog";

    private static final String FILE = "log.txt";

    /**
     * Writes the exception with its stack trace.
     */
    public static void print(Exception e) {
        String trace = Log.getStackTraceString(e);
        Log.e(TAG, trace);
        write(TAG, trace);
    }

    /**
     * @param tag null writes under the default tag
     */
    public static void printLog(String tag, String message) {
        if (tag == null) {
            tag = TAG;
        }
        Log.d(tag, message);
        write(tag, message);
    }

    /**
     * Deletes the folder at path with all that it holds; null means Logger's own folder. A folder
     * that doesn't exist is no error.
     */
    public static void DeleteFolder(String path) {
        delete(path == null ? getFolder() : new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER);
    }

    private static synchronized void write(String tag, String message) {
        File folder = getFolder();
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(new Date());
        try (FileWriter writer = new FileWriter(new File(folder, FILE), true)) {
            writer.write(time + " " + tag + " : " + message + "\n");
        } catch (Exception e) {
            // Only Logcat here, since print() would come back to this method.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
