package app.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storage.PermissionUtils;

/**
 * Uris for handing files to other apps, and write-access tests of paths.
 */
public final class FileType {

    private FileType() {
    }

    /**
     * The MediaStore uri of the file, or a FileProvider uri when MediaStore does not list it (vault
     * and trash files).
     */
    public static Uri getMediaUri(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "media_type"}, "_data=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri base = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return ContentUris.withAppendedId(base, id);
            }
        } catch (Exception e) {
            // Fall back to the file itself.
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * A uri another app may read the file through.
     */
    public static Uri getShareUri(Context context, String path) {
        return getMediaUri(context, path);
    }

    public static Uri getStreamUri(Context context, ImageEntity image) {
        if (image.getMediaId() > 0) {
            return ContentUris.withAppendedId(image.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
        }
        return getMediaUri(context, image.getFilePath());
    }

    public static ArrayList<Uri> getShareUris(Context context, List images) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object o : images) {
            uris.add(getShareUri(context, ((ImageEntity) o).getFilePath()));
        }
        return uris;
    }

    public static ArrayList<Uri> toShareUris(Context context, List images) {
        return getShareUris(context, images);
    }

    /**
     * Whether the app may write files into the path's folder (or the folder itself).
     */
    public static boolean isWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && dir.canWrite();
    }

    /**
     * An album path the app cannot write to; needsManageAccess also counts the want of all-files
     * access on API 30+.
     */
    public static boolean isReadOnlyPath(Context context, String path, boolean needsManageAccess) {
        if (needsManageAccess && Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStorage()) {
            return true;
        }
        return !isWritable(path);
    }

    public static boolean needsWriteAccess(Context context, String path, boolean needsManageAccess) {
        return isReadOnlyPath(context, path, needsManageAccess);
    }
}
