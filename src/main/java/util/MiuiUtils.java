/*
 * Detects the system by reading one system property through reflection, caching the answer after
 * the first call.
 */
package util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells whether the device runs Xiaomi's MIUI system, by its version system property.
 */
public final class MiuiUtils {

    private static Boolean miui;

    private MiuiUtils() {
    }

    public static boolean isMiui() {
        if (miui == null) {
            miui = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        }
        return miui;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // failure gives null, which counts as not detected.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
