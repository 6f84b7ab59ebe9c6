/*
 * Thin static wrappers over android.util.Log: log is verbose, then debug, info and error, each
 * passing tag and message unchanged.
 */
package com.ralmenix.device_manager.androidapp.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
