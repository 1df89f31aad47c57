package app.gallery;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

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
}
