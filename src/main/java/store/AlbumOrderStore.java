package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of the private vault and of the trash, which are not in MediaStore, and the saved
 * settings of the vault's albums (order, cover, image sort).
 * <p>
 * An item is private while its private time is set and in the trash while its delete time is set;
 * a vault item sent to the trash keeps both. Each record is keyed by the file's current path and
 * keeps the path it came from (original path), so a restore can put it back. The vault album of an
 * item is its album name; an empty name means the item belongs to no album (the album with id 100).
 */
public class AlbumOrderStore {

    /** Album id of the group holding the vault items that belong to no album. */
    public static final int LOOSE_ALBUM_ID = 100;

    private static final String TABLE_ITEM = "item";
    private static final String TABLE_ALBUM = "album";

    private static AlbumOrderStore instance;

    private final Helper helper;

    private AlbumOrderStore(Context context) {
        this.helper = new Helper(context);
    }

    public static synchronized AlbumOrderStore getInstance() {
        if (instance == null) {
            instance = new AlbumOrderStore(ContextHolder.getInstance().getContext());
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "album_store.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE item (path TEXT PRIMARY KEY COLLATE NOCASE, original_path TEXT, private_time INTEGER DEFAULT 0, "
                    + "delete_time INTEGER DEFAULT 0, album_name TEXT DEFAULT '', display_name TEXT, media_type INTEGER DEFAULT 1, "
                    + "size INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, "
                    + "date_taken INTEGER DEFAULT 0, last_modified INTEGER DEFAULT 0, bucket_id INTEGER DEFAULT 0, bucket_name TEXT, "
                    + "orientation INTEGER DEFAULT 0, subtitle_path TEXT, subtitle_offset INTEGER DEFAULT 0, subtitle_track INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE album (name TEXT PRIMARY KEY, sort INTEGER DEFAULT 9999, cover_path TEXT, "
                    + "image_sort_type INTEGER DEFAULT 0, image_sort_desc INTEGER DEFAULT 0, create_time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---- items

    private static ContentValues toValues(ImageEntity image) {
        ContentValues values = new ContentValues();
        values.put("path", image.getFilePath());
        values.put("original_path", image.getOriginalPath());
        values.put("private_time", image.getPrivateTime());
        values.put("delete_time", image.getDeleteTime());
        values.put("album_name", image.isPrivate() && image.getAlbumName() != null ? image.getAlbumName() : "");
        values.put("display_name", image.getDisplayName());
        values.put("media_type", image.getMediaType());
        values.put("size", image.getSize());
        values.put("width", image.getWidth());
        values.put("height", image.getHeight());
        values.put("duration", image.getDuration());
        values.put("date_taken", image.getDateTaken());
        values.put("last_modified", image.getLastModified());
        values.put("bucket_id", image.getBucketId());
        values.put("bucket_name", image.getBucketName());
        values.put("orientation", image.getRotation());
        values.put("subtitle_path", image.getSubtitlePath());
        values.put("subtitle_offset", image.getSubtitleOffset());
        values.put("subtitle_track", image.getSubtitleTrack());
        return values;
    }

    private static ImageEntity toImage(Cursor c) {
        ImageEntity image = new ImageEntity();
        image.setFilePath(c.getString(c.getColumnIndexOrThrow("path")));
        image.setOriginalPath(c.getString(c.getColumnIndexOrThrow("original_path")));
        image.setPrivateTime(c.getLong(c.getColumnIndexOrThrow("private_time")));
        image.setDeleteTime(c.getLong(c.getColumnIndexOrThrow("delete_time")));
        String album = c.getString(c.getColumnIndexOrThrow("album_name"));
        image.setAlbumName(album);
        // The pages tell album items from loose ones by the private path.
        image.setPrivatePath(album);
        image.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
        image.setMediaType(c.getInt(c.getColumnIndexOrThrow("media_type")));
        image.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        image.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
        image.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
        image.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
        image.setDateTaken(c.getLong(c.getColumnIndexOrThrow("date_taken")));
        image.setLastModified(c.getLong(c.getColumnIndexOrThrow("last_modified")));
        image.setBucketId(c.getInt(c.getColumnIndexOrThrow("bucket_id")));
        image.setBucketName(c.getString(c.getColumnIndexOrThrow("bucket_name")));
        image.setRotation(c.getInt(c.getColumnIndexOrThrow("orientation")));
        image.setSubtitlePath(c.getString(c.getColumnIndexOrThrow("subtitle_path")));
        image.setSubtitleOffset(c.getInt(c.getColumnIndexOrThrow("subtitle_offset")));
        image.setSubtitleTrack(c.getInt(c.getColumnIndexOrThrow("subtitle_track")));
        return image;
    }

    private synchronized List<ImageEntity> query(String where, String[] args, String order) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE_ITEM, null, where, args, null, null, order)) {
            while (c.moveToNext()) {
                list.add(toImage(c));
            }
        }
        return list;
    }

    /**
     * Records an item that went into the vault or the trash, under its current file path.
     */
    public synchronized void add(ImageEntity image) {
        if (image == null || TextUtils.isEmpty(image.getFilePath())) {
            return;
        }
        helper.getWritableDatabase().insertWithOnConflict(TABLE_ITEM, null, toValues(image), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the item's fields (rotation, subtitle ...) back to its record.
     */
    public synchronized void update(ImageEntity image) {
        if (image == null) {
            return;
        }
        ContentValues values = toValues(image);
        values.remove("path");
        values.remove("album_name");
        helper.getWritableDatabase().update(TABLE_ITEM, values, "path=?", new String[]{image.getFilePath()});
    }

    public synchronized void remove(String path) {
        if (path != null) {
            helper.getWritableDatabase().delete(TABLE_ITEM, "path=?", new String[]{path});
        }
    }

    public void remove(ImageEntity image) {
        if (image != null) {
            remove(image.getFilePath());
        }
    }

    public synchronized void updateRotation(ImageEntity image, int rotation) {
        ContentValues values = new ContentValues();
        values.put("orientation", rotation);
        values.put("size", image.getSize());
        values.put("width", image.getWidth());
        values.put("height", image.getHeight());
        helper.getWritableDatabase().update(TABLE_ITEM, values, "path=?", new String[]{image.getFilePath()});
    }

    /**
     * Sends vault items to the trash (toTrash) or brings them back from it; the files stay where
     * they are. The entities get the new delete time too.
     */
    public synchronized void move(List images, boolean toTrash) {
        long time = toTrash ? System.currentTimeMillis() : 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ImageEntity image : (List<ImageEntity>) images) {
            ContentValues values = new ContentValues();
            values.put("delete_time", time);
            db.update(TABLE_ITEM, values, "path=?", new String[]{image.getFilePath()});
            image.setDeleteTime(time);
        }
    }

    /**
     * Puts the vault items into the vault album of that name ("" for no album). True when every
     * item has a record.
     */
    public synchronized boolean moveToAlbum(List images, String albumName) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        String name = albumName == null ? "" : albumName;
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ImageEntity image : (List<ImageEntity>) images) {
                ContentValues values = new ContentValues();
                values.put("album_name", name);
                if (db.update(TABLE_ITEM, values, "path=? AND private_time>0", new String[]{image.getFilePath()}) > 0) {
                    image.setAlbumName(name);
                    image.setPrivatePath(name);
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count == images.size();
    }

    public boolean renameImages(List images, String albumName) {
        return moveToAlbum(images, albumName);
    }

    public boolean addToPrivateAlbum(List images, String albumName) {
        return moveToAlbum(images, albumName);
    }

    public boolean removeImages(List images, String albumName) {
        return moveToAlbum(images, albumName);
    }

    public boolean restoreFromPrivacy(List images, String albumName) {
        return moveToAlbum(images, albumName);
    }

    /**
     * Drops the records named in the list: album settings for albums, item records for items or
     * paths.
     */
    public synchronized void removeImages(List keys) {
        if (keys == null) {
            return;
        }
        for (Object key : keys) {
            if (key instanceof GroupEntity) {
                removeAlbum(((GroupEntity) key).getBucketName());
            } else if (key instanceof ImageEntity) {
                remove(((ImageEntity) key).getFilePath());
            } else if (key instanceof String) {
                remove((String) key);
            }
        }
    }

    /**
     * Private items (not in the trash). With looseOnly, only those in no album.
     */
    public List loadImages(boolean looseOnly) {
        if (looseOnly) {
            return query("private_time>0 AND delete_time=0 AND album_name=''", null, "private_time DESC");
        }
        return query("private_time>0 AND delete_time=0", null, "private_time DESC");
    }

    public List getPrivacyImages(boolean looseOnly) {
        return loadImages(looseOnly);
    }

    /**
     * Private items of one vault album, newest first or (newestFirst false) oldest first.
     */
    public List loadImagesByBucket(String albumName, boolean newestFirst) {
        return query("private_time>0 AND delete_time=0 AND album_name=?", new String[]{albumName == null ? "" : albumName},
                newestFirst ? "private_time DESC" : "private_time ASC");
    }

    public List getBucketImages(String albumName, boolean newestFirst) {
        return loadImagesByBucket(albumName, newestFirst);
    }

    public List getBucketImages(String albumName) {
        return loadImagesByBucket(albumName, true);
    }

    public List getImagesByBucket(String albumName) {
        return loadImagesByBucket(albumName, true);
    }

    /**
     * The trash, newest deletion first.
     */
    public List getAllImages() {
        return query("delete_time>0", null, "delete_time DESC");
    }

    public List getList() {
        return getAllImages();
    }

    public List load() {
        return getAllImages();
    }

    /**
     * Every record, vault and trash.
     */
    public List getImages() {
        return query(null, null, "private_time DESC");
    }

    // ---- vault albums

    private static GroupEntity toGroup(Cursor c) {
        GroupEntity group = new GroupEntity();
        group.setBucketName(c.getString(c.getColumnIndexOrThrow("name")));
        group.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
        group.setCoverPath(c.getString(c.getColumnIndexOrThrow("cover_path")));
        group.setImageSortType(c.getInt(c.getColumnIndexOrThrow("image_sort_type")));
        group.setImageSortDesc(c.getInt(c.getColumnIndexOrThrow("image_sort_desc")) != 0);
        group.setDateTaken(c.getLong(c.getColumnIndexOrThrow("create_time")));
        return group;
    }

    /**
     * The saved settings of the vault albums, in saved order.
     */
    public synchronized List getAlbumSettings() {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE_ALBUM, null, null, null, null, null, "sort ASC, create_time ASC")) {
            while (c.moveToNext()) {
                list.add(toGroup(c));
            }
        }
        return list;
    }

    /**
     * Creates the record of a vault album, which then shows even while it is empty.
     */
    public synchronized void addAlbum(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("create_time", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict(TABLE_ALBUM, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void registerAlbum(String name) {
        addAlbum(name);
    }

    public synchronized void removeAlbum(String name) {
        if (name != null) {
            helper.getWritableDatabase().delete(TABLE_ALBUM, "name=?", new String[]{name});
        }
    }

    /**
     * Stores the album's sort, cover and image sort settings under its name.
     */
    public synchronized void updateGroup(GroupEntity group) {
        addAlbum(group.getBucketName());
        ContentValues values = new ContentValues();
        values.put("sort", group.getSort());
        values.put("cover_path", group.getCoverPath());
        values.put("image_sort_type", group.getImageSortType());
        values.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        helper.getWritableDatabase().update(TABLE_ALBUM, values, "name=?", new String[]{group.getBucketName()});
    }

    /**
     * Renames the album's record; its items are renamed through renameImages.
     */
    public synchronized void updateGroupName(GroupEntity group, String name) {
        String oldName = group.getBucketName();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE_ALBUM, "name=?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (db.update(TABLE_ALBUM, values, "name=?", new String[]{oldName}) == 0) {
            addAlbum(name);
        }
        group.setBucketName(name);
    }

    /**
     * Saves the albums' order as shown: the first gets sort 0.
     */
    public synchronized void saveOrder(List groups) {
        for (int i = 0; i < groups.size(); i++) {
            Object o = groups.get(i);
            if (!(o instanceof GroupEntity) || TextUtils.isEmpty(((GroupEntity) o).getBucketName())) {
                continue;
            }
            GroupEntity group = (GroupEntity) o;
            group.setSort(i);
            addAlbum(group.getBucketName());
            ContentValues values = new ContentValues();
            values.put("sort", i);
            helper.getWritableDatabase().update(TABLE_ALBUM, values, "name=?", new String[]{group.getBucketName()});
        }
    }

    public List getAlbums() {
        return getAlbums(false);
    }

    /**
     * The vault albums: every saved album and every album name its items carry, with count and
     * cover (the newest item). With withLoose, the items in no album come first as album 100.
     */
    public List getAlbums(boolean withLoose) {
        Map<String, GroupEntity> albums = new LinkedHashMap<>();
        for (GroupEntity saved : (List<GroupEntity>) getAlbumSettings()) {
            // An emptied album has no cover: "" rather than null, as readers make a File of the path.
            saved.setPath(saved.getCoverPath() == null ? "" : saved.getCoverPath());
            albums.put(saved.getBucketName(), saved);
        }
        GroupEntity loose = null;
        for (ImageEntity image : (List<ImageEntity>) loadImages(false)) {
            String name = image.getPrivatePath() == null ? "" : image.getPrivatePath();
            GroupEntity group;
            if (name.isEmpty()) {
                if (!withLoose) {
                    continue;
                }
                if (loose == null) {
                    loose = new GroupEntity(LOOSE_ALBUM_ID, "");
                }
                group = loose;
            } else {
                group = albums.get(name);
                if (group == null) {
                    group = new GroupEntity();
                    group.setBucketName(name);
                    albums.put(name, group);
                }
            }
            if (group.getCount() == 0 && (TextUtils.isEmpty(group.getPath()) || !new File(group.getPath()).exists())) {
                group.setPath(image.getFilePath());
                group.setLastModify(image.getPrivateTime());
            }
            group.setCount(group.getCount() + 1);
            if (image.isImage()) {
                group.setImageCount(group.getImageCount() + 1);
            } else {
                group.setVideoCount(group.getVideoCount() + 1);
            }
            group.setSize(group.getSize() + image.getSize());
        }
        List<GroupEntity> list = new ArrayList<>();
        if (loose != null) {
            list.add(loose);
        }
        list.addAll(albums.values());
        return list;
    }
}
