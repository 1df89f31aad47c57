package com.lb.library;

import android.util.Log;

/**
 * Library-wide debug switch; log writes to logcat only while debug is on.
 */
public class LibSettings {
    public static boolean debug = false;

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
