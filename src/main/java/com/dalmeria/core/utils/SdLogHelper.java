/*
 * Shares one lazily created instance that opens its writer on the first writeLog and keeps it for
 * later calls until close drops it. writeLog and close are synchronized on that instance, so lines
 * from different threads don't interleave, and each line is flushed as soon as it is written.
 */
package com.dalmeria.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends log lines to a file at the root of external storage.
 */
public class SdLogHelper {

    private static final String LOG_FILE_NAME = "installer_log.txt";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile SdLogHelper sInstance;
    private Writer mWriter;

    public static SdLogHelper getInstance() {
        if (sInstance == null) {
            synchronized (SdLogHelper.class) {
                if (sInstance == null) {
                    sInstance = new SdLogHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writing is best effort: without storage access the line is dropped, so callers never fail.
     */
    public synchronized void writeLog(String tag, String msg) {
        try {
            if (mWriter == null) {
                // Opened in append mode, so lines from earlier runs stay; after close, the next
                // write reopens the file.
                mWriter = new FileWriter(new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME), true);
            }
            // Each line holds epoch milliseconds, the tag and the message, as in "<millis> Main:
            // start".
            mWriter.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Logger.d(tag, "writeLog failed: " + e);
        }
    }

    public synchronized void close() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
            }
            // Cleared even when close throws, so the next writeLog opens a fresh writer.
            mWriter = null;
        }
    }
}
