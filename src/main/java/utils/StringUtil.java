package utils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The trimmed text as an int, or fallback when it is null or no number.
     */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
