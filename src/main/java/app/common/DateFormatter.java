/*
 * Turns timestamps into the gallery's date labels and parses EXIF date strings. The constructor
 * fixes the starts of today, yesterday and tomorrow and the current year's bounds once, so an
 * instance kept past midnight or New Year keeps the old boundaries. formatSmart chooses a today or
 * yesterday label, a time-only, date-only or cached full pattern, going by GalleryConfig's date
 * view type and whether the time falls in the current year. Patterns come from string resources
 * and are built lazily, then reused.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;

import app.resources.ResourceIds3;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 用来处理日期相关格式化方法
 *
 */

public class DateFormatter {
    private final String todayText;
    private final String yesterdayText;
    private final long todayStart;
    private final long tomorrowStart;
    private final long yesterdayStart;
    private final long startOfYear;
    private final long endOfYear;

    private final Resources resources;

    private SimpleDateFormat exifFormat;
    private SimpleDateFormat exifMillisFormat;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat yearMonthFormat;

    public DateFormatter(Context context) {
        resources = context.getResources();
        todayText = resources.getString(ResourceIds3.today);
        todayStart = startOfToday();
        // one day in milliseconds
        tomorrowStart = todayStart + 86400000L;
        yesterdayText = resources.getString(ResourceIds3.yesterday);
        yesterdayStart = todayStart - 86400000L;
        startOfYear = startOfYearMillis(resources.getConfiguration().locale);
        endOfYear = endOfYearMillis(resources.getConfiguration().locale);
    }

    /**
     * time as text in a SimpleDateFormat pattern, in the default locale.
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Subtracts the seconds elapsed since local midnight and the millisecond part from now.
     * Example: at 10:15:30.250 local time it removes 36000 + 900 + 30 = 36930 s and 250 ms,
     * leaving local midnight as epoch millis.
     */
    public static long startOfToday() {
        long timeTemp = System.currentTimeMillis();
        Date date = new Date(timeTemp);
        long timeSum = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
        return (timeTemp - timeSum * 1000 - timeTemp % 1000);
    }

    private static long endOfYearMillis(Locale locale) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long time = calendar.getTimeInMillis();
        return time;
    }

    /**
     * Sets January 1, 00:00:00 with the millisecond at 1, in the current year; endOfYearMillis
     * mirrors it with December 31, 23:59:59.999. formatSmart treats times between the two,
     * inclusive, as this year.
     */
    public static long startOfYearMillis(Locale locale) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        long time = calendar.getTimeInMillis();
        return time;
    }

    /**
     * Returns null on any failure, such as a null or unparsable string; Locale.ENGLISH keeps
     * parsing independent of the device locale.
     */
    public Date parseExifDate(String date) {
        try {
            if (exifFormat == null) {
                exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                        Locale.ENGLISH);
            }
            return exifFormat.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public String formatDateTime(long time) {
        return this.formatSmart(time, true);
    }

    /**
     * The labels apply when displayTodayYesterday is false or the view type equals the default.
     * Both ranges exclude their ends, so a time exactly at todayStart gets neither label.
     */
    public String formatSmart(long time, boolean displayTodayYesterday) {


        boolean dateTime;
        if (!displayTodayYesterday
                || GalleryConfig.dateViewType == GalleryConfig.defaultDateViewType) {
            if (time > todayStart && time < tomorrowStart) {
                // today
                return todayText;
            } else if (time > yesterdayStart && time < todayStart) {
                // yesterday
                return yesterdayText;
            }
        }

        // True only in the per-day view with labels enabled; it selects both the pattern built
        // below and which year test applies.
        dateTime = GalleryConfig.dateViewType == GalleryConfig.DATE_VIEW_EVERY_DAY && displayTodayYesterday;

        // The pattern is chosen on the first call and then cached. Later changes to
        // GalleryConfig.dateViewType or displayTodayYesterday do not change it.
        if (dateTimeFormat == null) {
            if (GalleryConfig.dateViewType == GalleryConfig.VIEW_GRID) {
                dateTimeFormat = new SimpleDateFormat(resources.getString(ResourceIds3.format_mini_date), resources.getConfiguration().locale);
            } else if (dateTime) {
                dateTimeFormat = new SimpleDateFormat(resources.getString(ResourceIds3.format_date_by_day), resources.getConfiguration().locale);
            } else {
                dateTimeFormat = new SimpleDateFormat(resources.getString(ResourceIds3.mini_date_fmt), resources.getConfiguration().locale);
            }
        }

        // In the per-day view, times outside the current year get the date-only format; in other
        // views, times inside the year get the time-only format; all other times use the cached
        // pattern.
        if (dateTime) {
            if (time < startOfYear || time > endOfYear) {
                return formatDate(time);
            }
        } else if (!dateTime && time >= startOfYear && time <= endOfYear) {
            return formatTime(time);
        }


        return dateTimeFormat.format(time);
    }

    public String formatDate(long time) {
        if (dayFormat == null) {
            dayFormat = new SimpleDateFormat(resources.getString(ResourceIds3.format_date_once), resources.getConfiguration().locale);
        }
        return dayFormat.format(time);
    }

    public String formatTime(long time) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(resources.getString(ResourceIds3.time_fmt), resources.getConfiguration().locale);
        }
        return timeFormat.format(time);
    }

    public String formatYearMonth(long time) {
        if (yearMonthFormat == null) {
            yearMonthFormat = new SimpleDateFormat("yyyy.MM", resources.getConfiguration().locale);
        }
        return yearMonthFormat.format(time);
    }

    /**
     * Same as parseExifDate but the pattern expects a millisecond field after a dot following the
     * seconds.
     */
    public Date parseExifDateMillis(String date) {
        try {
            if (exifMillisFormat == null) {
                exifMillisFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS",
                        Locale.ENGLISH);
            }
            return exifMillisFormat.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

}
