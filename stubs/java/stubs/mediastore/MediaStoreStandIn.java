package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A stand-in for the device's media store, for tests and the start command (there is no device here).
 * It answers the MediaStore queries the app makes with rows built from the image and video files under one
 * folder (sub-folders included, hidden ones skipped): real sizes and dates, pixel sizes read from the files,
 * the parent folder as bucket, the absolute path as {@code _data}, the MIME type from the extension.
 *
 * <p>Register it with Robolectric under the {@code media} authority and point it at a folder:
 * <pre>
 *   MediaStoreStandIn.setFolder(new File(dir));
 *   Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
 * </pre>
 * URIs served ({@code external} or {@code external_primary} volume): {@code MediaStore.Files} (all rows),
 * {@code MediaStore.Images.Media} (media_type 1), {@code MediaStore.Video.Media} (media_type 3), each also with
 * a row id appended. The rows sit in an in-memory SQLite table, so any selection, selectionArgs, projection and
 * sortOrder the app passes are applied as the device would. The folder is read again on every query, so files
 * the app adds, moves or deletes show up. A row inserted by the app lives as long as its file does.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "files";
    private static final int FILES = 1;
    private static final int FILE_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGE_ID = 4;
    private static final int VIDEOS = 5;
    private static final int VIDEO_ID = 6;

    /** The columns of a row besides _id, with their SQL types. */
    private static final String[][] COLUMNS = {
            {"_data", "TEXT UNIQUE NOT NULL"},
            {"_display_name", "TEXT"},
            {"title", "TEXT"},
            {"_size", "INTEGER"},
            {"date_added", "INTEGER"},
            {"date_modified", "INTEGER"},
            {"datetaken", "INTEGER"},
            {"mime_type", "TEXT"},
            {"media_type", "INTEGER DEFAULT 0"},
            {"bucket_id", "INTEGER"},
            {"bucket_display_name", "TEXT"},
            {"relative_path", "TEXT"},
            {"volume_name", "TEXT"},
            {"width", "INTEGER"},
            {"height", "INTEGER"},
            {"orientation", "INTEGER DEFAULT 0"},
            {"duration", "INTEGER"},
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private static volatile File folder;
    private static volatile int folderVersion;
    private static volatile MediaStoreStandIn instance;

    private SQLiteDatabase db;
    private int syncedVersion = -1;

    /** Points the store at the folder whose images and videos it serves; observers of the media URIs are told. */
    public static void setFolder(File dir) {
        folder = dir;
        folderVersion++;
        MediaStoreStandIn provider = instance;
        if (provider != null) {
            provider.notifyChange();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String[] column : COLUMNS) {
            sql.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        db.execSQL(sql.append(')').toString());
        syncedVersion = -1;
        instance = this;
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        sync();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        String typeClause = typeClause(match);
        if (typeClause != null) {
            builder.appendWhere(typeClause);
        }
        if (match == FILE_ID || match == IMAGE_ID || match == VIDEO_ID) {
            builder.appendWhere((typeClause != null ? " AND " : "") + "_id=" + ContentUris.parseId(uri));
        }
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case FILES:
                return "vnd.android.cursor.dir/file";
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case VIDEOS:
                return "vnd.android.cursor.dir/video";
            case FILE_ID:
            case IMAGE_ID:
            case VIDEO_ID:
                Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
                try {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            default:
                return null;
        }
    }

    /**
     * Adds the row of a file. {@code _data} names the file; without it the file is
     * {@code relative_path/_display_name} under the folder. Values the caller gives override those read from
     * the file. Gives the row's URI under the URI inserted into.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != FILES && match != IMAGES && match != VIDEOS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        sync();
        String path = values.getAsString("_data");
        if (path == null) {
            String relativePath = values.getAsString("relative_path");
            String name = values.getAsString("_display_name");
            if (name == null || folder == null) {
                return null;
            }
            path = new File(relativePath == null ? folder : new File(folder, relativePath), name).getAbsolutePath();
        }
        ContentValues row = readFile(new File(path));
        for (String key : values.keySet()) {
            if (!"_id".equals(key) && isColumn(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        row.put("_data", path);
        long id;
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
        try {
            id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
        if (id >= 0) {
            db.update(TABLE, row, "_id=?", new String[]{String.valueOf(id)});
        } else {
            id = db.insert(TABLE, null, row);
        }
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    /** The app deletes media through files and its own database; it never asks the media store to. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete through the media store: " + uri);
    }

    /** The app never updates media store rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update the media store: " + uri);
    }

    private static String typeClause(int match) {
        switch (match) {
            case IMAGES:
            case IMAGE_ID:
                return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case VIDEOS:
            case VIDEO_ID:
                return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return null;
        }
    }

    private static boolean isColumn(String name) {
        for (String[] column : COLUMNS) {
            if (column[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Tells the observers of the three media collections (and, with notifyForDescendants, of their rows). */
    private void notifyChange() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        context.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * Brings the table in line with the files: a new folder empties it; rows whose file is gone are dropped;
     * media files that are new or changed (size or time) are read again, keeping their row id.
     */
    private void sync() {
        if (syncedVersion != folderVersion) {
            db.delete(TABLE, null, null);
            syncedVersion = folderVersion;
        }
        Map<String, long[]> known = new HashMap<>();
        Cursor cursor = db.query(TABLE, new String[]{"_id", "_data", "_size", "date_modified"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, long[]> entry : known.entrySet()) {
            if (!new File(entry.getKey()).exists()) {
                db.delete(TABLE, "_id=?", new String[]{String.valueOf(entry.getValue()[0])});
            }
        }
        List<File> files = new ArrayList<>();
        if (folder != null) {
            collectMedia(folder, files);
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            long[] row = known.get(path);
            if (row != null && row[1] == file.length() && row[2] == file.lastModified() / 1000) {
                continue;
            }
            ContentValues values = readFile(file);
            if (row != null) {
                db.update(TABLE, values, "_id=?", new String[]{String.valueOf(row[0])});
            } else {
                db.insert(TABLE, null, values);
            }
        }
    }

    private static void collectMedia(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectMedia(child, out);
            } else {
                int mediaType = mediaType(mimeType(child));
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    out.add(child);
                }
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static int mediaType(String mimeType) {
        if (mimeType == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
        if (mimeType.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** The row of one file, as the device's scanner fills it. */
    private ContentValues readFile(File file) {
        ContentValues values = new ContentValues();
        String path = file.getAbsolutePath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = mimeType(file);
        int mediaType = mediaType(mimeType);
        File parent = file.getParentFile();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
        if (parent != null) {
            values.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
            values.put("bucket_display_name", parent.getName());
            File root = folder;
            String parentPath = parent.getAbsolutePath() + "/";
            if (root != null && parentPath.startsWith(root.getAbsolutePath() + "/")) {
                values.put("relative_path", parentPath.substring(root.getAbsolutePath().length() + 1));
            }
        }
        if (!file.isFile()) {
            return values;
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            readImage(path, values);
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            readVideo(path, values);
        }
        return values;
    }

    private static void readImage(String path, ContentValues values) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        values.put("width", Math.max(options.outWidth, 0));
        values.put("height", Math.max(options.outHeight, 0));
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    values.put("orientation", 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    values.put("orientation", 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    values.put("orientation", 270);
                    break;
                default:
                    break;
            }
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken == null) {
                taken = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (taken != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                values.put("datetaken", format.parse(taken).getTime());
            }
        } catch (Exception ignored) {
            // No readable EXIF block: no date taken, no rotation, as on the device.
        }
    }

    private static void readVideo(String path, ContentValues values) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            values.put("width", toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            values.put("height", toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            values.put("duration", toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            values.put("orientation",
                    toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    values.put("datetaken", format.parse(date).getTime());
                } catch (ParseException ignored) {
                    // An unreadable date leaves date taken empty, as on the device.
                }
            }
        } catch (RuntimeException ignored) {
            // A file the retriever cannot open keeps its size and dates only.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
    }

    private static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
