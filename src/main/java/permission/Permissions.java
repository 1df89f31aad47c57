/*
 * Gives the platform's permission names for media and storage access, one static method per name,
 * and the private constructor blocks instances.
 */
package permission;

/**
 * Names of the media and storage permissions.
 */
public final class Permissions {

    private Permissions() {
    }

    public static String readMediaVisualUserSelected() {
        return "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";
    }

    /**
     * PermissionGroup asks for this name together with the video name from SDK 33 on, instead of
     * the external storage read name.
     */
    public static String readMediaImages() {
        return "android.permission.READ_MEDIA_IMAGES";
    }

    public static String readMediaVideo() {
        return "android.permission.READ_MEDIA_VIDEO";
    }

    public static String accessMediaLocation() {
        return "android.permission.ACCESS_MEDIA_LOCATION";
    }

    public static String readExternalStorage() {
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static String writeExternalStorage() {
        return "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
