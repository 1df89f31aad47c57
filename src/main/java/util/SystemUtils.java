/*
 * Checks the running Android API level against fixed releases.
 */
package util;

import android.os.Build;

public final class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isAtLeastOreo() {
        // VERSION_CODES.O is API level 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The system-wide dark theme arrived with Android 10.
     */
    public static boolean supportsNightMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
