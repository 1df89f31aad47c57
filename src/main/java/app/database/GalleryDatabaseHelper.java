/*
 * Manages the SQLite database gallery.db at schema version 19, which holds the image, album and
 * app tables. A fresh install gets the full current schema from the three create helpers. An older
 * database is brought forward by onUpgrade, which runs every step whose version threshold is above
 * the old version, in ascending order. Schema changes go through execSafely, so a failing
 * statement, such as adding a column that already exists, does not stop the rest of the upgrade.
 * The album column list is read once before the alter steps, and the version 9 step remaps album
 * paths, rewrites the collages entry and stores a flag in AppSettings.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.resources.ResourceIds3;

import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.ContextHolder;

import app.common.AppSettings;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlbumHelper;

import util.IoUtils;

public class GalleryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column names of the album table as read by loadAlbumColumns at the start of onUpgrade;
     * columns added later in the same upgrade are not listed here.
     */
    private List albumColumns;

    /**
     * Re-creates the collages album entry with the sort settings of the old album
     * and records whether any images still belong to the old bucket.
     */
    private void updateCollagesAlbum(SQLiteDatabase db) {
        // Holds the sort values read from the pictures album row; if no row matches or the query
        // throws, it keeps whatever its getters return by default.
        GroupEntity groupEntity = new GroupEntity();
        Cursor cursor = null;
        try {
            // album_path is declared UNIQUE when the table comes from createAlbumTable, so this
            // loop then sees at most one row.
            cursor = db.rawQuery("SELECT sort, default_sort, type FROM album WHERE album_path = '" + AlbumHelper.picturesPath + "'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    groupEntity.setSort(cursor.getInt(0));
                    groupEntity.setDefaultSort(cursor.getInt(1));
                    groupEntity.setAlbumType(cursor.getInt(2));
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closed here because the same cursor variable is reused for the count query below.
            IoUtils.closeQuietly(cursor);
        }
        try {
            Integer sort = groupEntity.getSort();
            Integer defaultSort = groupEntity.getDefaultSort();
            Integer albumType = groupEntity.getAlbumType();
            String collagesPath = AlbumHelper.collagesPath;
            String collages = "Collages";
            // insert or replace keys on the unique album_path, so an existing collages row is
            // replaced rather than duplicated, and it takes the pictures album's sort,
            // default_sort and type.
            db.execSQL("insert or replace into album (album_path,album_name, sort, default_sort, type) values (?,?,?,?,?)", new Object[]{collagesPath, collages, sort, defaultSort, albumType});
        } catch (Exception ignored) {
        }

        int count = 0;
        try {
            // The bucket id compared here is the String hashCode of the lowercased pictures path,
            // an int appended directly into the SQL text.
            cursor = db.rawQuery("select count(bucket_id) from image where bucket_id = " + AlbumHelper.picturesPath.toLowerCase().hashCode(), null);
            count = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // The flag is true when at least one image matched, and false when none matched or the
        // count query failed.
        AppSettings.getInstance().setReplaceCollagePathVersion(count > 0);
    }

    public GalleryDatabaseHelper(Context context) {
        // Opening a database stored at a lower version makes the framework call onUpgrade with
        // that version, and a missing database goes through onCreate.
        super(context, "gallery.db", null, 19);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Write-ahead logging is switched on here, before onCreate or onUpgrade runs, so readers
        // can work while a write is in progress.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order of these calls does not matter, since no table references another.
        createImageTable(db);
        createAlbumTable(db);
        createAppTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 2 get the album table in its full current form, so the
        // later album column checks find those columns already present and skip them.
        if (oldVersion < 2) {
            createAlbumTable(db);
        }
        // Must run after the album table exists and before any step that checks albumColumns,
        // because it reads the column names from a query on album.
        loadAlbumColumns(db);
        if (oldVersion < 3) {
            // Steps are cumulative: for example, an old version of 16 runs only the blocks for
            // below 17, 18 and 19.
            execSafely(db, "alter table image add column delete_time INTEGER DEFAULT 0");
        }
        // Adding the type column also calls AlbumMigrator to fill in album types, and both are
        // skipped when the column already existed before the upgrade.
        if (oldVersion < 3 && !this.albumColumns.contains("type")) {
            execSafely(db, "alter table album add column type INTEGER DEFAULT 0");
            AlbumMigrator.getInstance().updateAlbumTypes(db);
        }
        if (oldVersion < 5) {
            execSafely(db, "alter table image add column full_address TEXT DEFAULT 'unknow_address'");
        }
        if (oldVersion < 6) {
            execSafely(db, "alter table image add column exclude_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 7) {
            execSafely(db, "alter table image add column address_country TEXT");
            execSafely(db, "alter table image add column address_admin_area TEXT");
            execSafely(db, "alter table image add column address_sub_admin_area TEXT");
            execSafely(db, "alter table image add column address_locality TEXT");
            execSafely(db, "alter table image add column address_sub_locality TEXT");
            execSafely(db, "alter table image add column address_thoroughfare TEXT");
        }
        if (oldVersion < 8) {
            if (!this.albumColumns.contains("default_sort")) {
                execSafely(db, "alter table album add column default_sort TEXT");
            }
            if (!this.albumColumns.contains("cover_path")) {
                execSafely(db, "alter table album add column cover_path TEXT");
            }
            // A stored album sort type of 0 is switched to 4, and other values are left as they
            // are.
            if (AppSettings.getInstance().getAlbumSortType() == 0) {
                AppSettings.getInstance().setAlbumSortType(4);
            }
        }
        if (oldVersion < 9) {
            execSafely(db, "alter table image add column media_id INTEGER DEFAULT 0");
            StringBuilder sb = new StringBuilder();
            sb.append("update album set album_path = '");
            sb.append(AlbumHelper.screenshotsPath);
            sb.append("' where album_path = 'Screenshots' OR album_path = '");
            // Each rename matches both the literal English album path and the localized name from
            // the app's string resources, and rewrites it to the matching folder path from
            // AlbumHelper.
            sb.append(ContextHolder.getInstance().getApplication().getString(ResourceIds3.screenshots));
            sb.append("'");
            execSafely(db, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("update album set album_path = '");
            sb2.append(AlbumHelper.picturesPath);
            sb2.append("' where album_path = 'Collages' OR album_path = '");
            sb2.append(ContextHolder.getInstance().getApplication().getString(ResourceIds3.collages));
            sb2.append("'");
            execSafely(db, sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("update album set album_path = '");
            sb3.append(AlbumHelper.downloadsPath);
            sb3.append("' where album_path = 'Download' OR album_path = '");
            sb3.append(ContextHolder.getInstance().getApplication().getString(ResourceIds3.download));
            sb3.append("'");
            execSafely(db, sb3.toString());
            // Runs after the path rewrites, so the pictures-path row it reads may be the one just
            // renamed from a collages name.
            updateCollagesAlbum(db);
        }
        if (oldVersion < 10) {
            // Sort type 3 becomes 7 for both the main and the other album sort settings; any other
            // value is kept.
            if (AppSettings.getInstance().getAlbumSortType() == 3) {
                AppSettings.getInstance().setAlbumSortType(7);
            }
            if (AppSettings.getInstance().getOtherAlbumSortType() == 3) {
                AppSettings.getInstance().setOtherAlbumSortType(7);
            }
        }
        if (oldVersion < 11) {
            if (!this.albumColumns.contains("photo_album_sort")) {
                execSafely(db, "alter table album add column photo_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.albumColumns.contains("video_album_sort")) {
                execSafely(db, "alter table album add column video_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.albumColumns.contains("pin_time")) {
                execSafely(db, "alter table album add column pin_time INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 12) {
            // SQLite accepts ADD without the COLUMN keyword, so these statements add columns like
            // the others.
            execSafely(db, "alter table image add subtitle_path TEXT");
            execSafely(db, "alter table image add subtitle_offset integer default 0");
            execSafely(db, "alter table image add subtitle_position integer default 0");
            execSafely(db, "alter table image add subtitle_position_offset integer default 0");
        }
        if (oldVersion < 13) {
            // Uses CREATE TABLE IF NOT EXISTS, so it does nothing when the app table is already
            // there.
            createAppTable(db);
        }
        if (oldVersion < 14) {
            execSafely(db, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
        if (oldVersion < 15) {
            execSafely(db, "alter table image add label TEXT");
        }
        if (oldVersion < 16) {
            execSafely(db, "alter table album add column album_id  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column bucket_id  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column create_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column modify_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column group_type  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column group_parent INTEGER DEFAULT 0");
        }
        if (oldVersion < 17) {
            execSafely(db, "alter table image add column video_start_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_finger  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_gray_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_red_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_green_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_blue_avg  INTEGER DEFAULT 0");
        }
        if (oldVersion < 18) {
            execSafely(db, "alter table image add video_texture TEXT ");
        }
        if (oldVersion < 19) {
            execSafely(db, "alter table image add column date_added INTEGER DEFAULT 0");
        }

    }

    private void loadAlbumColumns(SQLiteDatabase db) {
        this.albumColumns = new ArrayList();
        // Selecting all columns with no filter still exposes the column names when the table holds
        // no rows.
        Cursor cursor = db.query("album", null, null, null, null, null, null);
        if (cursor != null) {
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                this.albumColumns.add(cursor.getColumnName(i));
            }
            cursor.close();
        }
    }

    private void createImageTable(SQLiteDatabase db) {
        // Already contains every column that the upgrade steps add to image, so a new install
        // needs no alter statements; _data is unique, ignoring case.
        db.execSQL("CREATE TABLE IF NOT EXISTS image (  _id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER DEFAULT 0,  _data TEXT UNIQUE NOT NULL COLLATE NOCASE,  _size INTEGER DEFAULT 0,  _time INTEGER NOT NULL,  last_modify INTEGER NOT NULL,  date_added INTEGER DEFAULT 0,  longitude REAL DEFAULT 0,  latitude REAL DEFAULT 0,  address_country TEXT,  address_admin_area TEXT,  address_sub_admin_area TEXT,  address_locality TEXT,  address_sub_locality TEXT,  address_thoroughfare TEXT,  address TEXT,  full_address TEXT,  media_type INTEGER DEFAULT 1,  bucket_id  INTEGER DEFAULT 0,  bucket_name TEXT,  orientation INTEGER DEFAULT 0,  collect_time INTEGER DEFAULT 0,  delete_time INTEGER DEFAULT 0,  exclude_time INTEGER DEFAULT 0,  width INTEGER DEFAULT 0,  height INTEGER DEFAULT 0,  duration INTEGER DEFAULT 0,  video_start_time INTEGER DEFAULT 0,  subtitle_path TEXT,  subtitle_offset integer default 0,  subtitle_position integer default 0,  subtitle_position_offset integer default 0,  similar_finger integer default 0,  similar_gray_avg integer default 0,  similar_red_avg integer default 0,  similar_green_avg integer default 0,  similar_blue_avg integer default 0,  video_texture TEXT,  label TEXT)");
    }

    private void createAlbumTable(SQLiteDatabase db) {
        // Already includes every album column that the upgrades add, with album_path unique and
        // not null.
        db.execSQL("CREATE TABLE IF NOT EXISTS album (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_id INTEGER DEFAULT 0,  album_path TEXT UNIQUE NOT NULL,  album_name TEXT NOT NULL,  bucket_id INTEGER DEFAULT 0,  sort INTEGER DEFAULT 9999,  image_sort_type INTEGER DEFAULT 0,  image_sort_desc INTEGER DEFAULT 0,  photo_album_sort INTEGER DEFAULT 9999,  video_album_sort INTEGER DEFAULT 9999,  default_sort INTEGER DEFAULT 9999,  pin_time INTEGER DEFAULT 0,  type INTEGER DEFAULT 1,  cover_path TEXT,  create_time INTEGER DEFAULT 0,  modify_time INTEGER DEFAULT 0,  group_type INTEGER DEFAULT 0,  group_parent INTEGER DEFAULT 0)");
    }

    private void createAppTable(SQLiteDatabase db) {
        // Holds one row per package_name, which is unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS app (  package_name TEXT UNIQUE NOT NULL,  usage_count INTEGER DEFAULT 0,  last_time INTEGER DEFAULT 0)");
    }

    private void execSafely(SQLiteDatabase db, String sql) {
        try {
            // Any exception is swallowed, so callers cannot tell whether the statement was
            // applied.
            db.execSQL(sql);
        } catch (Exception ignored) {
        }
    }
}
