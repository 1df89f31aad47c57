/*
 * Creates placeholder MediaStore entries for a photo or a video on the primary external volume, in
 * DCIM/Gallery/. Each call inserts a new row named delete_temp_ plus the current time in
 * milliseconds, for example delete_temp_1234.jpg. Neither method returns null: when the insert
 * throws or yields null, the result is the external content URI of that media type with id 0
 * appended.
 */
package app.gallery;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lb.library.ContextHolder;

public class TempMediaUris {
    private static TempMediaUris instance;

    private TempMediaUris() {
    }

    public static TempMediaUris getInstance() {
        if (null == instance) {
            instance = new TempMediaUris();
        }
        return instance;
    }


    public Uri createTempImageUri() {
        Uri uriInsertImagePart = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name",
                    "delete_temp_" + System.currentTimeMillis() + ".jpg");
            contentValues.put("relative_path",
                    Environment.DIRECTORY_DCIM + "/Gallery/");
            // Any exception from building the values or inserting them leaves the result null.
            uriInsertImagePart = ContextHolder.getInstance().getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.getContentUri("external_primary"),
                            contentValues);
        } catch (Exception unused) {
        }
        // Callers can tell this fallback apart by its id of 0.
        return uriInsertImagePart == null
                ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0L)
                : uriInsertImagePart;
    }

    public Uri createTempVideoUri() {
        Uri uriInsertVideoPart = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name",
                    "delete_temp_" + System.currentTimeMillis() + ".mp4");
            contentValues.put("relative_path", Environment.DIRECTORY_DCIM + "/Gallery/");
            uriInsertVideoPart = ContextHolder.getInstance().getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.getContentUri("external_primary"),
                            contentValues);
        } catch (Exception unused) {
        }
        // Same fallback as for images, on the video collection.
        return uriInsertVideoPart == null
                ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 0L)
                : uriInsertVideoPart;
    }
}
