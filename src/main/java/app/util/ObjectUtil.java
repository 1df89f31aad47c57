/*
 * Both null gives true, only one null gives false; otherwise a.equals(b) decides.
 */
package app.util;

/**
 * Null-safe equality.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
