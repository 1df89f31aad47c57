package storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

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
     * Opens the all-files access screen of this app; the activity's onActivityResult gets the
     * request code when the user comes back. Falls back to the list of all apps.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            } catch (Exception ignored) {
            }
        }
    }

    public static void requestAllFilesAccess(Activity activity, int requestCode, boolean darkTheme) {
        requestAllFilesAccess(activity, requestCode);
    }
}
