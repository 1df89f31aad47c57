package task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.AlbumDatabase;

/**
 * The gallery's own records of media files (the image table of gallery.db), written before the
 * media store has seen a new file, so the lists show it at once.
 */
public class RecordStore {

    private static RecordStore instance;

    public static synchronized RecordStore getInstance() {
        if (instance == null) {
            instance = new RecordStore();
        }
        return instance;
    }

    /**
     * Adds the record of the file at path, or replaces the one it had. The row id is the new
     * row's, -1 when it could not be written.
     */
    public long put(String path, ContentValues record) {
        ContentValues values = new ContentValues(record);
        values.remove("_id");
        values.put("_data", path);
        return AlbumDatabase.getInstance().getDatabase().insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
