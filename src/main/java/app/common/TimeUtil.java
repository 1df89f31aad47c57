package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day stamps: a time as its calendar day, so that counts kept per day can tell a new day.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * The day of the given time in the device's time zone, as yyyy-MM-dd.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
