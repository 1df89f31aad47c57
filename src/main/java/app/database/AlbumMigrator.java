package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.gallery.AlbumHelper;
import executor.BackgroundExecutor;

/**
 * Moves stored albums to the current schema. Album type 2 marks the system albums (camera,
 * collages, downloads, screenshots), type 1 all others.
 */
public class AlbumMigrator {

    private static final AlbumMigrator instance = new AlbumMigrator();

    public static AlbumMigrator getInstance() {
        return instance;
    }

    /**
     * Opens gallery.db off the UI thread, so that a pending upgrade (see GalleryDatabaseHelper)
     * runs before the pages first read it.
     */
    public void start() {
        BackgroundExecutor.getSerialExecutor().execute(() -> AlbumDatabase.getInstance().getDatabase());
    }

    /** Sets album.type of every row (upgrade to version 3, which adds the column). */
    public void updateAlbumTypes(SQLiteDatabase db) {
        db.execSQL("UPDATE album SET type = 1");
        db.execSQL("UPDATE album SET type = 2 WHERE lower(album_path) IN (lower(?), lower(?), lower(?), lower(?), lower(?))",
                new Object[]{AlbumHelper.cameraPath, AlbumHelper.collagesPath, AlbumHelper.downloadsPath,
                        AlbumHelper.screenshotsPath, AlbumHelper.pictureScreenshotsPath});
    }
}
