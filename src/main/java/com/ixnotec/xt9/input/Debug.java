/*
 * Logging for the input method, through android.util.Log.
 */
package com.ixnotec.xt9.input;

import android.util.Log;

/**
 * Static wrappers that pass the tag and message unchanged to android.util.Log at verbose, info,
 * warning and error level.
 */
public class Debug {
    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
