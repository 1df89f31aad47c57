package app.common;

import android.text.TextUtils;

import com.lb.library.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import locale.LocaleUtils;
import util.FileUtils;

/**
 * Texts shown for media: durations, sizes, dates in the app's language and paths relative to their
 * storage volume.
 */
public abstract class MediaPathUtils {

    private static final List<String> storageRoots = new ArrayList<>();
    private static final Map<String, SimpleDateFormat> dateFormats = new HashMap<>();

    /** Reads the roots of the mounted storage volumes again. */
    public static void refreshPaths() {
        List<String> roots = FileUtils.getStoragePaths(ContextHolder.getInstance().getContext());
        synchronized (storageRoots) {
            storageRoots.clear();
            storageRoots.addAll(roots);
        }
    }

    /** Drops the date formats, so the next ones follow a changed language. */
    public static void reset() {
        synchronized (dateFormats) {
            dateFormats.clear();
        }
    }

    public static String formatDate(long time, String pattern) {
        synchronized (dateFormats) {
            SimpleDateFormat format = dateFormats.get(pattern);
            if (format == null) {
                Locale locale = LocaleUtils.getLocale();
                format = new SimpleDateFormat(pattern, locale != null ? locale : Locale.getDefault());
                dateFormats.put(pattern, format);
            }
            return format.format(new Date(time));
        }
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long duration) {
        long seconds = Math.max(0, (duration + 500) / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public static String formatSize(long size) {
        return FileUtils.formatSize(size);
    }

    /** The path without the root of its storage volume: "/storage/emulated/0/DCIM/a.jpg" gives "DCIM/a.jpg". */
    public static String formatPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        synchronized (storageRoots) {
            for (String root : storageRoots) {
                if (path.startsWith(root + "/")) {
                    return path.substring(root.length() + 1);
                }
            }
        }
        return path;
    }
}
