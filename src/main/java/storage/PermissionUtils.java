package storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.prisario.file.dialog.ActivityAccredit;

/**
 * All-files access (API 30+), granted on a system settings screen. Below 30 there is nothing to
 * grant there, so it counts as held. The several names are the ones the screens use.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    public static boolean hasManageStorage() {
        return hasAllFilesAccess();
    }

    public static boolean hasManageStoragePermission() {
        return hasAllFilesAccess();
    }

    public static boolean hasStorageAccess() {
        return hasAllFilesAccess();
    }

    public static boolean hasStoragePermission() {
        return hasAllFilesAccess();
    }

    public static boolean isManageStorageGranted() {
        return hasAllFilesAccess();
    }

    public static boolean isStorageManager() {
        return hasAllFilesAccess();
    }

    /**
     * Opens the explainer of all-files access (ActivityAccredit), whose button leads to this app's
     * system page; the activity's onActivityResult gets the request code when the user comes back.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, ActivityAccredit.class), requestCode);
    }

    public static void requestAllFilesAccess(Activity activity, int requestCode, boolean darkTheme) {
        requestAllFilesAccess(activity, requestCode);
    }
}
