/*
 * Sets, clears and tests bits in an int.
 */
package util;

/**
 * Bit flags kept in an int.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    public static int addFlag(int flags, int flag) {
        return flags | flag;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }

    public static boolean hasFlag(int flags, int flag) {
        // Every bit of flag must be set; a zero flag always matches.
        return (flags & flag) == flag;
    }
}
