/*
 * Routes debug and info messages to the Android log under a caller's tag.
 */
package com.garlara.baselib.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logMessage(String msg) {
        // Always uses the tag "LogUtils".
        Log.d("LogUtils", msg);
    }
}
