package storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import util.FileUtils;

/**
 * Destination names of files going into the vault or the trash and coming back out. Vault and
 * trash live in the app's hidden folder (the one PathUtil.getHideFileDir names), each media kind in a folder of
 * its own with a .nomedia marker, so media scanners skip them. A name already taken gets "_1",
 * "_2" ... before its extension.
 */
public final class NamingUtils {

    private NamingUtils() {
    }

    /**
     * Where a file goes in the vault; type is the media kind (1 image, 3 video).
     */
    public static String getPrivateDest(Context context, String path, int type) {
        return uniquePath(hiddenDir(context, "private", type), FileUtils.getFileName(path));
    }

    /**
     * Where a file goes in the trash; type is the media kind (1 image, 3 video).
     */
    public static String getRecycleDest(Context context, String path, int type) {
        return uniquePath(hiddenDir(context, "recycle", type), FileUtils.getFileName(path));
    }

    /**
     * Where a file from the vault or trash goes back: its original path, or a free name beside it.
     * Without an original path it goes into DCIM.
     */
    public static String getRestoreDest(String path, String originalPath) {
        if (TextUtils.isEmpty(originalPath)) {
            return uniquePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), FileUtils.getFileName(path));
        }
        File original = new File(originalPath);
        return uniquePath(original.getParent(), original.getName());
    }

    private static String hiddenDir(Context context, String kind, int type) {
        String dir = Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/" + context.getPackageName() + File.separator + kind + File.separator + (type == 3 ? "video" : "image");
        File folder = new File(dir);
        folder.mkdirs();
        File marker = new File(folder, ".nomedia");
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (IOException e) {
                // The folder is still usable; scanners may list it.
            }
        }
        return dir;
    }

    private static String uniquePath(String dir, String fileName) {
        String base = FileUtils.removeExtension(fileName);
        String ext = FileUtils.getExtension(fileName, true);
        String path = dir + File.separator + fileName;
        int n = 0;
        while (new File(path).exists()) {
            n++;
            path = dir + File.separator + base + "_" + n + ext;
        }
        return path;
    }
}
