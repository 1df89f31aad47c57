package util;

import android.util.Log;

/**
 * Logging with switches. debug turns on the debug, info and log output and the debug-only code
 * paths that read it; errors and warnings are always written. testMode marks a test build.
 */
public final class Logger {

    public static boolean debug = false;

    public static boolean testMode = false;

    private Logger() {
    }

    private static String text(Object message) {
        if (message instanceof Throwable) {
            return Log.getStackTraceString((Throwable) message);
        }
        return String.valueOf(message);
    }

    public static void d(String tag, Object message) {
        if (debug) {
            Log.d(tag, text(message));
        }
    }

    public static void log(String tag, Object message) {
        d(tag, message);
    }

    public static void info(String tag, Object message) {
        if (debug) {
            Log.i(tag, text(message));
        }
    }

    public static void warn(String tag, Object message) {
        Log.w(tag, text(message));
    }

    public static void error(String tag, Object message) {
        Log.e(tag, text(message));
    }

    public static void logError(String tag, Object message) {
        error(tag, message);
    }
}
