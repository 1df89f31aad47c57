package app.time;

import java.util.Locale;

/**
 * Play times as text: "mm:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
