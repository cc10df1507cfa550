/*
 * Thin wrappers around android.util.Log that log a debug message with a given tag or a fixed
 * default tag, or log an info message built from several parts.
 */
package com.dalmeria.core.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String... msgs) {
        StringBuilder builder = new StringBuilder();
        for (String msg : msgs) {
            // Parts are joined with no separator, so ("a", "b") logs "ab".
            builder.append(msg);
        }
        Log.i(tag, builder.toString());
    }
}
