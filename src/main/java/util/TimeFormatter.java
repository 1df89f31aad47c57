package util;

import java.text.DateFormat;
import java.util.Date;

/**
 * A time in milliseconds as date and time text in the default locale's style.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatDate(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static String format(long time) {
        return formatDate(time);
    }
}
