package util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.lb.library.ContextHolder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File names, files and storage volumes.
 * <p>
 * Name rules: the file name is the part after the last '/'. Its extension starts at the last dot
 * that is not the name's first character, so ".nomedia" has none and "a.tar.gz" has ".gz".
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static class StorageInfo {
        public long availableBytes;
        public long totalBytes;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static String getFileName(String path, boolean withExtension) {
        String name = getFileName(path);
        return withExtension ? name : removeExtension(name);
    }

    private static int extensionStart(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? dot : -1;
    }

    /**
     * The name without its extension; a path keeps its directories.
     */
    public static String removeExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = extensionStart(name.substring(slash + 1));
        return dot < 0 ? name : name.substring(0, slash + 1 + dot);
    }

    /**
     * The file name without directories and extension: "/a/b/photo.jpg" gives "photo".
     */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    /**
     * The extension of the file name, with or without its dot, or "" when it has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = extensionStart(name);
        if (dot < 0) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * Deletes the file, or with recursive a directory and everything under it. True when nothing
     * is left at the path.
     */
    public static boolean delete(String path, boolean recursive) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child.getAbsolutePath(), true);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Makes the parent directories of path and, with deleteExisting, removes a file already there.
     * An existing file is kept otherwise, so a partial download can go on.
     */
    public static boolean prepareFile(String path, boolean deleteExisting) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (deleteExisting && file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * Creates an empty file at path with its parent directories. With overwrite an existing file
     * is replaced by an empty one. True when the file is there afterwards.
     */
    public static boolean createFile(String path, boolean overwrite) {
        if (!prepareFile(path, overwrite)) {
            return false;
        }
        File file = new File(path);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean ensureFile(String path, boolean overwrite) {
        return createFile(path, overwrite);
    }

    /**
     * The canonical path, or null when it cannot be resolved or, with mustExist, names nothing.
     */
    public static String resolvePath(String path, boolean mustExist) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            File file = new File(path).getCanonicalFile();
            if (mustExist && !file.exists()) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Size in bytes for display, in steps of 1024: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The file's last-modified date and time in the default locale's style, or "" when it is
     * missing.
     */
    public static String formatDate(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        long modified = new File(path).lastModified();
        if (modified <= 0) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(modified));
    }

    /**
     * The app's own folder on shared storage (removed with the app), with a trailing '/'.
     */
    public static String getAppDir() {
        File dir = ContextHolder.getInstance().getContext().getExternalFilesDir(null);
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The app's root folder for its own files (cached configs, downloads): the same folder as
     * getAppDir(), with a trailing '/'.
     */
    public static String getRootPath() {
        return getAppDir();
    }

    /**
     * Root paths of the mounted storage volumes, the primary one first.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int android = path.indexOf("/Android/data/");
                String root = android > 0 ? path.substring(0, android) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    public static List<String> getVolumePaths(Context context) {
        return getStoragePaths(context);
    }

    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs statFs = new StatFs(path);
            info.availableBytes = statFs.getAvailableBytes();
            info.totalBytes = statFs.getTotalBytes();
        } catch (Exception e) {
            // An unreadable path reports no space.
        }
        return info;
    }

    /**
     * Whether path lies on a removable volume (an SD card). The other names are the same check.
     */
    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            return Environment.isExternalStorageRemovable(new File(path));
        } catch (IllegalArgumentException e) {
            // Not on any storage volume.
            return false;
        }
    }

    public static boolean isExternalPath(String path) {
        return isSdCardPath(path);
    }

    public static boolean isExternalStoragePath(String path) {
        return isSdCardPath(path);
    }

    public static boolean isExternalStoragePath(Context context, String path) {
        return isSdCardPath(path);
    }

    public static boolean isWritablePath(String path) {
        return isSdCardPath(path);
    }

    public static boolean isWritablePath(Context context, String path) {
        return isSdCardPath(path);
    }

    public static boolean isProtectedPath(String path) {
        return isSdCardPath(path);
    }

    public static boolean checkPath(String path) {
        return isSdCardPath(path);
    }
}
