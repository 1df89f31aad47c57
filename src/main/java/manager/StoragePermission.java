package manager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * Runs an action that needs the device's media files: at once when storage access is held;
 * otherwise the access request is started and the action is not run.
 */
public final class StoragePermission {

    private StoragePermission() {
    }

    public static void runWithPermission(BaseActivity activity, Runnable action) {
        if (!BaseGalleryActivity.requestStoragePermission(activity)) {
            action.run();
        }
    }
}
