package app.gallery;

import android.content.Context;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import analytics.AnalyticsHelper;
import common.util.ContextUtils;

/**
 * All hooks are stubs: the void ones do nothing, getVersionCode always returns 0, canEditImage
 * always false, and showDialog passes null instead of list.
 */
public abstract class GalleryHooks {

    public static void onImageSelected(ImageEntity entity) {

    }

    public static int getVersionCode() {
        return 0;
    }

    public static void showDialog(Context context, List list) {
        ContextUtils.showDialog(context, null);
    }

    public static boolean canEditImage(ImageEntity entity, int n) {
        return false;
    }

    public static void logEvent(String str, String str2) {
    }

    public static void logTag(String msg) {
    }

    /**
     * Request code of the storage access asked for before a file on removable storage is changed.
     */
    public static int getRequest() {
        return 2006;
    }

    /**
     * A file was deleted: its pictures held in memory are dropped.
     */
    public static void onDeleted(ImageEntity entity) {
        if (entity != null) {
            AnalyticsHelper.clearCache(entity.getFilePath());
        }
    }

    /**
     * A file was renamed: the pictures held under its old path are dropped.
     */
    public static void onRenamed(String oldPath, String newPath) {
        AnalyticsHelper.clearCache(oldPath);
    }

    /**
     * A file was moved to another album: the pictures held under its old path are dropped.
     */
    public static void onPathChanged(String oldPath, String newPath) {
        AnalyticsHelper.clearCache(oldPath);
    }

    /**
     * Lets go of the pictures held for a file whose change could not be made.
     */
    public static void release(String path) {
        AnalyticsHelper.clearCache(path);
    }

    /**
     * Rewrites the file's orientation; false when the file cannot take it.
     */
    public static boolean rotate(ImageEntity entity, int degrees) {
        Context context = ContextHolder.getInstance().getContext();
        return context != null && AnalyticsHelper.rotateFile(context, entity, degrees);
    }
}
