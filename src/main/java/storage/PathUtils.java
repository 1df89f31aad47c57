package storage;

import android.text.TextUtils;

import java.io.File;

import util.FileUtils;

/**
 * Path arithmetic for albums and renames.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The album folder a target path names, without a trailing separator: "/a/New/" and "/a/New"
     * both give "/a/New".
     */
    public static String resolveAlbumDir(String targetDir) {
        if (TextUtils.isEmpty(targetDir)) {
            return targetDir;
        }
        String dir = targetDir;
        while (dir.length() > 1 && dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    /**
     * The bucket id MediaStore gives the files of this folder: the lower-cased path's hash.
     */
    public static int getBucketId(String albumPath) {
        String dir = resolveAlbumDir(albumPath);
        return dir == null ? 0 : dir.toLowerCase().hashCode();
    }

    /**
     * The path of the file renamed to name, keeping folder and extension: ("/a/b.jpg", "c") gives
     * "/a/c.jpg".
     */
    public static String getRenamedPath(String path, String name) {
        return new File(path).getParent() + File.separator + name + FileUtils.getExtension(path, true);
    }

    /**
     * The path of the album folder renamed to name: ("/a/Old", "New") gives "/a/New".
     */
    public static String getRenamedAlbumPath(String albumPath, String name) {
        String parent = new File(resolveAlbumDir(albumPath)).getParent();
        return (parent == null ? "" : parent) + File.separator + name;
    }

    public static String joinPath(String albumPath, String name) {
        return getRenamedAlbumPath(albumPath, name);
    }

    /**
     * The file name without extension, or null when there is none.
     */
    public static String getDisplayName(String path) {
        String name = FileUtils.getBaseName(path);
        return TextUtils.isEmpty(name) ? null : name;
    }

    public static String getFileName(String path) {
        return FileUtils.getFileName(path);
    }

    /**
     * The name of the folder holding the file: "/a/b/c.jpg" gives "b".
     */
    public static String getParentName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }
}
