/*
 * Serves every read and write of the gallery's media and album data through one lazily built
 * shared instance, which asks its helper for the database on each call. Media queries are built as
 * a Where whose first clause leaves out trashed and hidden rows; modeClause and where(group, mode)
 * then narrow it to a media type and to a folder, group, label, place or fixed album. Image rows
 * go in through toValues and come back through readImage, which read and write the same columns.
 * Album figures come from GROUP BY queries in aggregate, and fillCover then adds each entry's
 * newest item. The album table holds per-album settings and the group tree; updateGroupRow finds a
 * group's row by id and an album's row by path, and creates an album's row when it has none.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.MediaInfo;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.ShareTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.common.DateFormatter;
import app.common.GalleryConfig;
import app.common.PathUtil;
import app.gallery.AlbumHelper;
import settings.SortSettings;

/**
 * The media database gallery.db (tables image, album and app), which {@link ImageCacheManager}
 * fills from MediaStore. Every page reads its media and albums here.
 *
 * <p>Media modes (the int "mode"/"mediaType" arguments): 0 images and videos, 1 images, 2 videos.
 * Trashed (delete_time) and hidden (exclude_time) rows are left out of every media query.
 * Album ids of the fixed albums: 1 camera, 2 favourites, 3 videos, 4 collages, 6 locations,
 * 7 screenshots; a group (group_type 1) holds albums and groups through group_parent.
 */
public class AlbumDatabase {

    /**
     * Has the same value as ImageEntity.TYPE_RECYCLED, so callers of either class compare against
     * one constant.
     */
    public static final int TYPE_RECYCLED = ImageEntity.TYPE_RECYCLED;

    /** Folders of the vault (as NamingUtils fills them), the trash, the cache and hidden files; their bucket ids. */
    public static final String hiddenPath = PathUtil.getHideFileDir(ContextHolder.getInstance().getContext());
    /**
     * Static fields are set in textual order, so hiddenPath is already set here. Because it is
     * read from ContextHolder when the class first loads, ContextHolder must hold a context before
     * anything touches this class.
     */
    public static final String privatePath = hiddenPath + "/private";
    public static final String privateImagePath = privatePath + "/image";
    public static final String privateVideoPath = privatePath + "/video";
    public static final String trashPath = hiddenPath + "/recycle";
    public static final String cachePath = hiddenPath + "/cache";
    /**
     * Computed once at class load with getBucketId, so they equal what updateImage and
     * moveImagesTo store for files moved into these folders, whatever the case of the path.
     */
    public static final int privateBucketId = getBucketId(privatePath);
    public static final int privateImageBucketId = getBucketId(privateImagePath);
    public static final int privateVideoBucketId = getBucketId(privateVideoPath);
    public static final int trashBucketId = getBucketId(trashPath);
    public static final int cacheBucketId = getBucketId(cachePath);
    public static final int hiddenBucketId = getBucketId(hiddenPath);

    /** The screenshots album shows both screenshot folders as one bucket. */
    public static final int PRIMARY_BUCKET_ID = getBucketId(AlbumHelper.screenshotsPath);
    /**
     * where() matches both ids for album 7, and getBucketAlbums drops both, so the two screenshot
     * folders are not also listed as ordinary albums.
     */
    public static final int MERGED_BUCKET_ID = getBucketId(AlbumHelper.pictureScreenshotsPath);

    private static final String IMAGE = "image";
    private static final String ALBUM = "album";
    private static final String APP = "app";
    /**
     * The starting text of every Where. A row with a non-zero delete_time or exclude_time never
     * reaches a query built from Where. findImage, getMediaInfos, bucketName and isAlbumHidden
     * query without it.
     */
    private static final String VISIBLE = "delete_time = 0 AND exclude_time = 0";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance, not a partly built one.
     */
    private static volatile AlbumDatabase instance;

    /**
     * The data goes through this helper: getDatabase asks it for the database on every operation,
     * so no SQLiteDatabase is kept in a field.
     */
    private final GalleryDatabaseHelper helper;

    private AlbumDatabase(Context context) {
        helper = new GalleryDatabaseHelper(context);
    }

    public static AlbumDatabase getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from each building an instance.
        if (instance == null) {
            synchronized (AlbumDatabase.class) {
                if (instance == null) {
                    // Built from ContextHolder's context rather than from a caller's, so
                    // getInstance takes no argument and every caller gets the same instance.
                    instance = new AlbumDatabase(ContextHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /** Bucket id of a folder, as MediaStore gives it: the lower-cased path's hash. */
    public static int getBucketId(String folder) {
        // Lower-cases before hashing, so "/Storage/DCIM" and "/storage/dcim" give the same id. A
        // null folder gives 0, which the rest of the class reads as "no bucket": where() then
        // falls back to the path or to no bucket filter at all.
        return folder == null ? 0 : folder.toLowerCase().hashCode();
    }

    /**
     * Every query and write in this class goes through here.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    // ---- selections

    /** A WHERE clause with its arguments. */
    private static class Where {
        /**
         * Every Where starts from VISIBLE, so later and() calls can only narrow it further.
         */
        final StringBuilder sql = new StringBuilder(VISIBLE);
        final List<String> args = new ArrayList<>();

        /**
         * Appends " AND " plus the clause, and each value as a string argument in order. args is
         * one flat list for the whole WHERE, so each clause's ? marks must match its values in
         * count and order. For example, and("bucket_id = ?", 5) adds " AND bucket_id = ?" and the
         * argument "5".
         */
        Where and(String clause, Object... values) {
            sql.append(" AND ").append(clause);
            for (Object value : values) {
                args.add(String.valueOf(value));
            }
            return this;
        }

        Where in(String column, Collection<?> values) {
            // An empty collection would give the invalid SQL "IN ()". Appending "AND 0" instead
            // matches no row, so a group with no albums inside yields no media.
            if (values.isEmpty()) {
                return and("0");
            }
            // One ? per value, comma-separated: three values give "?,?,?", followed by the values
            // as arguments.
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                marks.append(i == 0 ? "?" : ",?");
            }
            return and(column + " IN (" + marks + ")", values.toArray());
        }

        /**
         * The arguments in the same order as the ? marks in sql, ready for SQLiteDatabase.query or
         * rawQuery.
         */
        String[] argArray() {
            return args.toArray(new String[0]);
        }
    }

    /**
     * Mode 1 maps to media_type 1 and mode 2 to media_type 3. Every other mode, 0 included, falls
     * through to both types, so an unknown mode returns images and videos.
     */
    private static String modeClause(int mode) {
        if (mode == 1) {
            return "media_type = 1";
        } else if (mode == 2) {
            return "media_type = 3";
        }
        return "media_type IN (1, 3)";
    }

    /** The images of one album or group, in one media mode. */
    private Where where(GroupEntity group, int mode) {
        // Every branch below keeps the mode clause, so fixed albums still filter by mode:
        // favourites in mode 1 give only favourite images.
        Where where = new Where().and(modeClause(mode));
        // No group means the whole library in that mode.
        if (group == null) {
            return where;
        }
        // A group has no bucket of its own; its media are those of every folder album nested under
        // it, matched with IN.
        if (group.isGroup()) {
            return where.in("bucket_id", getGroupBuckets(group));
        }
        String path = group.getAlbumPath();
        // The fixed album ids are handled before any bucket logic, because their media are chosen
        // by column values, not by folder.
        switch (group.getAlbumId()) {
            case 2:
                // setFlag writes collect_time for favourites and clears it to 0, so only
                // favourited rows pass.
                return where.and("collect_time > 0");
            case 3:
                // Added on top of the mode clause, so the videos album in mode 1 gives an empty
                // result.
                return where.and("media_type = 3");
            case 6:
                // An empty path or "Locations" stands for the whole places album: any row with a
                // coordinate. Any other path is a country or locality name from getAddressGroups
                // or getAddressAlbums.
                if (TextUtils.isEmpty(path) || "Locations".equals(path)) {
                    return where.and("(latitude != 0 OR longitude != 0)");
                }
                where.and("(address_country = ? OR address_locality = ?)", path, path);
                // getAddressAlbums gives a place its country as path and its locality as name. For
                // path "France" and name "Paris", the result is (address_country = 'France' OR
                // address_locality = 'France') AND address_locality = 'Paris'. A country from
                // getAddressGroups has the same path and name and skips this extra filter.
                if (group.getBucketName() != null && !group.getBucketName().equals(path)) {
                    where.and("address_locality = ?", group.getBucketName());
                }
                return where;
            case 7:
                // Both screenshot folders are matched, giving the merged bucket.
                return where.and("bucket_id IN (?, ?)", PRIMARY_BUCKET_ID, MERGED_BUCKET_ID);
            // Album id 14 adds nothing further: every visible item of the mode.
            case 14:
                return where;
            default:
                break;
        }
        // From here the group is read as a folder album, or as a label group.
        int bucketId = group.getBucketId();
        // A label group from getFaceGroups has no bucket, no album id and the label as its path. A
        // path without a leading separator cannot be a folder, so it is matched against the label
        // column.
        if (bucketId == 0 && group.getAlbumId() == 0 && !TextUtils.isEmpty(path) && !path.startsWith(File.separator)) {
            // a label group (getFaceGroups)
            return where.and("label = ?", path);
        }
        // A folder album with no stored bucket id gets one by hashing its path. This is the same
        // value getBucketId gives everywhere else, so rows from syncAlbums with bucket 0 still
        // find their media.
        if (bucketId == 0 && !TextUtils.isEmpty(path)) {
            bucketId = getBucketId(path);
        }
        // With neither a bucket id nor a path, no bucket filter is added and the album matches
        // every item of the mode.
        return bucketId != 0 ? where.and("bucket_id = ?", bucketId) : where;
    }

    /** Bucket ids of every album inside a group, through nested groups. */
    private Set<Integer> getGroupBuckets(GroupEntity group) {
        // Recurses down group_parent links, so those rows must form a tree for this to finish. The
        // set drops buckets listed in two branches.
        Set<Integer> buckets = new HashSet<>();
        for (GroupEntity child : getSubGroups(group)) {
            if (child.isGroup()) {
                buckets.addAll(getGroupBuckets(child));
            } else {
                // An album row with bucket 0 falls back to its path's hash, as in where().
                buckets.add(child.getBucketId() != 0 ? child.getBucketId() : getBucketId(child.getAlbumPath()));
            }
        }
        return buckets;
    }

    // ---- image rows

    static ContentValues toValues(ImageEntity e) {
        // Writes each entity field to its image-table column. readImage reads the same columns
        // back, so a column added here needs its match there. _id is not written, so an insert
        // gets a new row id.
        ContentValues v = new ContentValues();
        v.put("media_id", e.getMediaId());
        v.put("_data", e.getPath());
        v.put("_size", e.getSize());
        v.put("_time", e.getDateTaken());
        v.put("last_modify", e.getLastModified());
        v.put("date_added", e.getDateAdded());
        v.put("longitude", e.getLongitude());
        v.put("latitude", e.getLatitude());
        v.put("address_country", e.getCountry());
        v.put("address_admin_area", e.getProvince());
        v.put("address_locality", e.getCity());
        v.put("address_sub_locality", e.getDistrict());
        v.put("address_thoroughfare", e.getStreet());
        v.put("address", e.getAddress());
        v.put("full_address", e.getLocation());
        v.put("media_type", e.getMediaType());
        // A zero bucket id is replaced by what the entity's resolveBucketId returns.
        v.put("bucket_id", e.getBucketId() != 0 ? e.getBucketId() : e.resolveBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("orientation", e.getOrientation());
        v.put("collect_time", e.getCollectTime());
        v.put("delete_time", e.getDeleteTime());
        v.put("exclude_time", e.getExcludeTime());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("duration", e.getDuration());
        v.put("subtitle_path", e.getSubtitlePath());
        v.put("subtitle_offset", e.getSubtitleOffset());
        // The subtitle track goes in the subtitle_position column; readImage maps it back the same
        // way.
        v.put("subtitle_position", e.getSubtitleTrack());
        v.put("label", e.getLabel());
        return v;
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing, so the cursor must carry every image
     * column. That is why queryRows and fillCover query with a null projection.
     */
    private static ImageEntity readImage(Cursor c) {
        ImageEntity e = new ImageEntity();
        e.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        e.setMediaId(c.getLong(c.getColumnIndexOrThrow("media_id")));
        e.setPath(c.getString(c.getColumnIndexOrThrow("_data")));
        e.setSize(c.getLong(c.getColumnIndexOrThrow("_size")));
        e.setDateTaken(c.getLong(c.getColumnIndexOrThrow("_time")));
        e.setLastModified(c.getLong(c.getColumnIndexOrThrow("last_modify")));
        e.setDateAdded(c.getLong(c.getColumnIndexOrThrow("date_added")));
        e.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
        e.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
        e.setCountry(c.getString(c.getColumnIndexOrThrow("address_country")));
        e.setProvince(c.getString(c.getColumnIndexOrThrow("address_admin_area")));
        e.setCity(c.getString(c.getColumnIndexOrThrow("address_locality")));
        e.setDistrict(c.getString(c.getColumnIndexOrThrow("address_sub_locality")));
        e.setStreet(c.getString(c.getColumnIndexOrThrow("address_thoroughfare")));
        e.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
        e.setLocation(c.getString(c.getColumnIndexOrThrow("full_address")));
        e.setMediaType(c.getInt(c.getColumnIndexOrThrow("media_type")));
        e.setBucketId(c.getInt(c.getColumnIndexOrThrow("bucket_id")));
        e.setBucketName(c.getString(c.getColumnIndexOrThrow("bucket_name")));
        e.setOrientation(c.getInt(c.getColumnIndexOrThrow("orientation")));
        e.setCollectTime(c.getLong(c.getColumnIndexOrThrow("collect_time")));
        e.setDeleteTime(c.getLong(c.getColumnIndexOrThrow("delete_time")));
        e.setExcludeTime(c.getLong(c.getColumnIndexOrThrow("exclude_time")));
        e.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
        e.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
        e.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
        e.setSubtitlePath(c.getString(c.getColumnIndexOrThrow("subtitle_path")));
        e.setSubtitleOffset(c.getInt(c.getColumnIndexOrThrow("subtitle_offset")));
        e.setSubtitleTrack(c.getInt(c.getColumnIndexOrThrow("subtitle_position")));
        e.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
        return e;
    }

    /**
     * Try-with-resources closes the cursor even when reading a row throws. The null projection
     * gives readImage all the columns it needs.
     */
    private List<ImageEntity> queryRows(String selection, String[] args, String order) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor c = getDatabase().query(IMAGE, null, selection, args, null, null, order)) {
            while (c.moveToNext()) {
                list.add(readImage(c));
            }
        }
        return list;
    }

    private List<ImageEntity> query(Where where, boolean desc) {
        // _id breaks ties between equal _time values, so items taken in the same millisecond come
        // back in the same order on every call.
        return queryRows(where.sql.toString(), where.argArray(), desc ? "_time DESC, _id DESC" : "_time ASC, _id ASC");
    }

    /** Adds the row, or replaces the row of the same path. */
    public long insert(ImageEntity image) {
        // With CONFLICT_REPLACE, SQLite deletes the conflicting row and inserts a new one, so a
        // replaced row gets a new _id rather than keeping its old one.
        long id = getDatabase().insertWithOnConflict(IMAGE, null, toValues(image), SQLiteDatabase.CONFLICT_REPLACE);
        // On failure (-1) the entity keeps whatever id it had.
        if (id != -1) {
            image.setId(id);
        }
        return id;
    }

    public long insertImage(ImageEntity image) {
        return insert(image);
    }

    /**
     * Writes the given albums and the groups around them (as listed by
     * AlbumHelper.flattenGroups) into the album table, keeping their order and parents.
     */
    public boolean insertImages(List images, List groups) {
        // Only GroupEntity elements of either list are saved; anything else is skipped. The
        // LinkedHashSet keeps first-seen order and drops an entity that is in both lists, as
        // judged by GroupEntity equality.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Set<GroupEntity> all = new LinkedHashSet<>();
            for (Object o : images) {
                if (o instanceof GroupEntity) {
                    all.add((GroupEntity) o);
                }
            }
            for (Object o : groups) {
                if (o instanceof GroupEntity) {
                    all.add((GroupEntity) o);
                }
            }
            // All rows are written in one transaction. Any exception skips
            // setTransactionSuccessful, so endTransaction rolls every row back and the method
            // returns false.
            for (GroupEntity group : all) {
                saveGroupRow(db, group);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public int delete(ImageEntity image) {
        // Matches the exact stored path and returns the number of rows removed: 0 when the path
        // has no row.
        return getDatabase().delete(IMAGE, "_data = ?", new String[]{image.getPath()});
    }

    public int deleteImage(ImageEntity image) {
        return delete(image);
    }

    public int updateImage(ImageEntity image) {
        // Same old and new path, so the row is rewritten in place and the bucket is not
        // recomputed.
        return updateImage(image, image.getPath());
    }

    /** Rewrites the row found under oldPath with the entity (its new path included). */
    public int updateImage(ImageEntity image, String oldPath) {
        ContentValues values = toValues(image);
        // Compared ignoring case, like getBucketId, so a rename that only changes case keeps its
        // bucket and deletes no row.
        if (!TextUtils.isEmpty(image.getPath()) && !image.getPath().equalsIgnoreCase(oldPath)) {
            // The bucket follows the new parent folder. Moving "/sdcard/A/x.jpg" to
            // "/sdcard/B/x.jpg" stores getBucketId("/sdcard/B") and bucket name "B". A path with
            // no parent gets bucket 0 and an empty name.
            String parent = new File(image.getPath()).getParent();
            values.put("bucket_id", getBucketId(parent));
            values.put("bucket_name", parent == null ? "" : new File(parent).getName());
            // A row already at the new path gives way to the moved one.
            getDatabase().delete(IMAGE, "_data = ?", new String[]{image.getPath()});
        }
        // Finds the row by its old path. When no row is there, the entity is inserted as a new row
        // instead, but the returned count stays 0, so a result of 0 does not tell an insert apart
        // from a skipped write.
        int rows = getDatabase().update(IMAGE, values, "_data = ?", new String[]{oldPath});
        if (rows == 0 && !TextUtils.isEmpty(image.getPath())) {
            insert(image);
        }
        return rows;
    }

    public int rename(ImageEntity image, String oldPath) {
        return updateImage(image, oldPath);
    }

    /** Sets the label shown for the item (column label). */
    public int renameImage(ImageEntity image, String name) {
        // Only the label column changes; the file on disk is not touched here. The entity's label
        // and display name are set even when no row matched.
        ContentValues values = new ContentValues();
        values.put("label", name);
        int rows = getDatabase().update(IMAGE, values, "_data = ?", new String[]{image.getPath()});
        image.setLabel(name);
        image.setDisplayName(name);
        return rows;
    }

    /** Sets the place shown for the items (column address): the selection's add/remove location. */
    public int renameImages(List list, String name) {
        // Every element must be an ImageEntity, or the cast throws. Each item is its own update
        // with no transaction, so a failure partway leaves the earlier rows changed.
        int rows = 0;
        for (Object o : list) {
            ImageEntity image = (ImageEntity) o;
            ContentValues values = new ContentValues();
            values.put("address", name);
            rows += getDatabase().update(IMAGE, values, "_data = ?", new String[]{image.getPath()});
            image.setAddress(name);
        }
        return rows;
    }

    public int updateRotation(ImageEntity image, int rotation) {
        ContentValues values = new ContentValues();
        values.put("orientation", rotation);
        // The entity takes the new rotation before the write, whether or not a row matches its
        // path.
        image.setOrientation(rotation);
        return getDatabase().update(IMAGE, values, "_data = ?", new String[]{image.getPath()});
    }

    /** Pins albums and groups (pin_time) or marks images as favourites (collect_time). */
    public int setFlag(List list, boolean flag) {
        // One timestamp is shared by every item of a call. Clearing writes 0, which where() reads
        // as not a favourite because it tests collect_time > 0.
        long time = flag ? System.currentTimeMillis() : 0;
        int rows = 0;
        SQLiteDatabase db = getDatabase();
        for (Object o : list) {
            // Albums and groups are pinned, images are favourited, and other element types are
            // skipped.
            if (o instanceof GroupEntity) {
                GroupEntity group = (GroupEntity) o;
                group.setPinTime(time);
                ContentValues values = new ContentValues();
                values.put("pin_time", time);
                // updateGroupRow creates the row of an album that has none, so pinning an album
                // never saved before still sticks.
                rows += updateGroupRow(db, group, values);
            } else if (o instanceof ImageEntity) {
                ImageEntity image = (ImageEntity) o;
                image.setCollectTime(time);
                ContentValues values = new ContentValues();
                values.put("collect_time", time);
                rows += db.update(IMAGE, values, "_data = ?", new String[]{image.getPath()});
            }
        }
        return rows;
    }

    /** Hides or shows items (exclude_time); hidden items leave every media list. */
    public int setHidden(List list, boolean hidden) {
        // Every element must be an ImageEntity. Hiding writes the current time and showing writes
        // 0, which VISIBLE requires.
        long time = hidden ? System.currentTimeMillis() : 0;
        int rows = 0;
        for (Object o : list) {
            ImageEntity image = (ImageEntity) o;
            image.setExcludeTime(time);
            ContentValues values = new ContentValues();
            values.put("exclude_time", time);
            rows += getDatabase().update(IMAGE, values, "_data = ?", new String[]{image.getPath()});
        }
        return rows;
    }

    /** The row of a path, hidden and trashed ones included, or null. */
    public ImageEntity findImage(String path) {
        // Queries without VISIBLE, so a trashed or hidden row is still found.
        List<ImageEntity> list = queryRows("_data = ?", new String[]{path}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row of a path; an entity holding just the path when there is none. */
    public ImageEntity getImageByPath(String path) {
        // With no row, a bare entity carries just the path and the file's modified time, which is
        // 0 if the file does not exist. Its id stays unset.
        ImageEntity image = findImage(path);
        if (image == null) {
            image = new ImageEntity();
            image.setPath(path);
            image.setLastModified(new File(path).lastModified());
        }
        return image;
    }

    public long getLastModified(String path) {
        return getImageByPath(path).getLastModified();
    }

    // ---- image queries

    public List<ImageEntity> getAllImages() {
        // Mode 0, newest first. The aliases below return the same list.
        return query(new Where().and(modeClause(0)), true);
    }

    public List<ImageEntity> getAllMedia() {
        return getAllImages();
    }

    public List<ImageEntity> queryAllImages() {
        return getAllImages();
    }

    /** Every image and video, newest first (the picker's "all" grid). */
    public List<ImageEntity> queryAllGroups() {
        return getAllImages();
    }

    public List<ImageEntity> queryImagesByType(int mode) {
        // Same as getAllImages, but for one media mode.
        return query(new Where().and(modeClause(mode)), true);
    }

    public List<ImageEntity> queryImages(GroupEntity group) {
        return queryImages(group, 0);
    }

    public List<ImageEntity> queryImages(GroupEntity group, int mode) {
        // Newest first when the order is not given.
        return queryImages(group, mode, true);
    }

    /** The media of one album or group; desc gives newest first. */
    public List<ImageEntity> queryImages(GroupEntity group, int mode, boolean desc) {
        return query(where(group, mode), desc);
    }

    /** The media of one bucket; bucket 0 (a picker's group with no bucket) gives every item. */
    public List<ImageEntity> queryImagesByBucket(int bucketId, int mode) {
        // Bucket 0 means no bucket filter, so the call falls back to every item of the mode rather
        // than matching rows stored with bucket 0.
        if (bucketId == 0) {
            return queryImagesByType(mode);
        }
        return query(new Where().and(modeClause(mode)).and("bucket_id = ?", bucketId), true);
    }

    public List<ImageEntity> queryGroupImages(GroupEntity group, int mode) {
        return queryImages(group, mode, true);
    }

    public List<ImageEntity> loadGroupImages(GroupEntity group) {
        return queryImages(group, 0, true);
    }

    public List<ImageEntity> getAlbumImages(GroupEntity group, int mode) {
        return queryImages(group, mode, true);
    }

    public List<ImageEntity> getGroupImages(GroupEntity group) {
        return queryImages(group, 0, true);
    }

    /** The media of several albums and groups, each item once. */
    public List<ImageEntity> getFilteredGroupImages(List groups, int mode) {
        // Results follow the groups' order, each group newest first. An item already added by an
        // earlier group is dropped by the set, keeping its first position.
        Set<ImageEntity> result = new LinkedHashSet<>();
        for (Object o : groups) {
            if (o instanceof GroupEntity) {
                result.addAll(queryImages((GroupEntity) o, mode, true));
            }
        }
        return new ArrayList<>(result);
    }

    public List<ImageEntity> getGroupImages(List groups) {
        return getFilteredGroupImages(groups, 0);
    }

    public List<ImageEntity> queryImagesOfGroups(List groups) {
        return getFilteredGroupImages(groups, 0);
    }

    public List<ImageEntity> getImages(List groups) {
        return getFilteredGroupImages(groups, 0);
    }

    public List<ImageEntity> getImagesInGroups(List groups) {
        return getFilteredGroupImages(groups, 0);
    }

    public List<ImageEntity> queryItemsForGroups(List groups, int mode) {
        return getFilteredGroupImages(groups, mode);
    }

    /** The media of a group split by day: each header is followed by its items. */
    public List getDateGroups(GroupEntity group, int mode) {
        // Sort order 0 splits by each item's display time.
        return toDateGroups(queryImages(group, mode, true), 0);
    }

    /** The image-table column of each sort order setting (SortSettings): date taken, modified, added. */
    private static final String[] TIMELINE_DATES = {"_time", "last_modify", "date_added"};

    /**
     * The photo timeline is loaded in two parts (PhotoListPage), each in reading order: newest first,
     * or oldest first with the bottom-to-top order (GalleryConfig.bottomToTop), by the date the
     * sort order setting picks. This is the first {@code count} media of that order, by day; a count
     * of 0 gives none.
     */
    public List getGroupsDescending(int count) {
        // Takes items 0 to count of the timeline; the Math.min stops subList from throwing when
        // count is larger than the list. With 120 items and a count of 50, this part gets items
        // 0–49 and getGroupsAscending gets items 50–119. count must not be negative.
        List<ImageEntity> all = timeline();
        return toDateGroups(all.subList(0, Math.min(count, all.size())), SortSettings.getInstance().getSortOrder());
    }

    /** The second part of the timeline: the media after the first {@code count}, by day, in the same order. */
    public List getGroupsAscending(int count) {
        List<ImageEntity> all = timeline();
        // Re-runs the same full query and takes the rest. The two parts meet exactly only if the
        // data does not change between the two calls.
        return toDateGroups(all.subList(Math.min(count, all.size()), all.size()), SortSettings.getInstance().getSortOrder());
    }

    private List<ImageEntity> timeline() {
        Where where = new Where().and(modeClause(0));
        // The order text begins with a space so that appending it to the column gives, for
        // example, "last_modify DESC, _id DESC".
        String order = GalleryConfig.bottomToTop ? " ASC, _id ASC" : " DESC, _id DESC";
        // The sort order setting indexes TIMELINE_DATES, so it must be 0, 1 or 2.
        return queryRows(where.sql.toString(), where.argArray(), TIMELINE_DATES[SortSettings.getInstance().getSortOrder()] + order);
    }

    /** Split by day of the date of the sort order setting (0 taken, 1 modified, 2 added). */
    private static List toDateGroups(List<ImageEntity> images, int sortOrder) {
        // The result mixes ImageGroupEntity headers and ImageEntity items. A new header starts
        // whenever the formatted title changes from the previous item, so titles A, A, B give
        // [header A, item, item, header B, item]. The input must be sorted by the same date, or
        // one day gets several headers.
        List result = new ArrayList();
        DateFormatter formatter = new DateFormatter(ContextHolder.getInstance().getContext());
        ImageGroupEntity current = null;
        String currentTitle = null;
        for (ImageEntity image : images) {
            // 1 uses last modified, 2 uses date added, and any other value uses the display time.
            long time = sortOrder == 1 ? image.getLastModified() : sortOrder == 2 ? image.getDateAdded() : image.getDisplayTime();
            String title = formatter.formatDateTime(time);
            if (current == null || !title.equals(currentTitle)) {
                current = new ImageGroupEntity();
                current.setTitle(title);
                currentTitle = title;
                result.add(current);
            }
            image.setTitle(title);
            image.setGroup(current);
            // The index is taken before the add, so each header's items are numbered 0, 1, 2… in
            // list order.
            image.setGroupIndex(current.getImages().size());
            current.getImages().add(image);
            result.add(image);
        }
        return result;
    }

    /** The address columns of every row, by row id. */
    public LongSparseArray<MediaInfo> getMediaInfos() {
        // Reads every row, trashed and hidden included, because it queries without VISIBLE.
        // Columns are read by their position in the columns array.
        LongSparseArray<MediaInfo> infos = new LongSparseArray<>();
        String[] columns = {"_id", "longitude", "latitude", "address_country", "address_admin_area",
                "address_locality", "address_sub_locality", "address_thoroughfare", "address"};
        try (Cursor c = getDatabase().query(IMAGE, columns, null, null, null, null, null)) {
            while (c.moveToNext()) {
                MediaInfo info = new MediaInfo();
                info.setLongitude(c.getDouble(1));
                info.setLatitude(c.getDouble(2));
                info.setCountry(c.getString(3));
                info.setProvince(c.getString(4));
                info.setCity(c.getString(5));
                info.setDistrict(c.getString(6));
                info.setStreet(c.getString(7));
                info.setAddress(c.getString(8));
                // Keyed by the row's _id, not by media_id.
                infos.put(c.getLong(0), info);
            }
        }
        return infos;
    }

    // ---- search

    /** Media matching every key: date (1), place (2), videos (3), images (4) or text. */
    public List<ImageEntity> searchImages(List keys) {
        // Every key adds an AND, so an item must match all keys. A type 3 key and a type 4 key
        // together match nothing.
        Where where = new Where().and(modeClause(0));
        List<String> months = new ArrayList<>();
        if (keys != null) {
            for (Object o : keys) {
                SearchKeyEntity key = (SearchKeyEntity) o;
                String word = key.getKeyword();
                if (key.getType() == 3) {
                    where.and("media_type = 3");
                } else if (key.getType() == 4) {
                    where.and("media_type = 1");
                } else if (TextUtils.isEmpty(word)) {
                    // A date, place or text key with an empty word is skipped rather than matching
                    // everything.
                    continue;
                } else if (key.getType() == 1) {
                    // Month keys cannot be written as SQL; they are compared with formatted dates
                    // after the query. Several month keys match an item in any one of them.
                    months.add(word);
                } else if (key.getType() == 2) {
                    where.and("(full_address = ? OR address LIKE ? ESCAPE '\\')", word, like(word));
                } else {
                    // The file name: the path after its last '/'.
                    where.and("(substr(_data, length(rtrim(_data, replace(_data, '/', ''))) + 1) LIKE ? ESCAPE '\\' OR address LIKE ? ESCAPE '\\' OR label LIKE ? ESCAPE '\\')",
                            like(word), like(word), like(word));
                }
            }
        }
        // For text keys, the substr expression cuts the file name off the path. For "/a/b/c.jpg",
        // replace gives "abc.jpg" and rtrim strips those characters from the end, leaving "/a/b/".
        // Its length is 5, so substr from 6 gives "c.jpg". Place keys match full_address exactly
        // or address as a substring.
        List<ImageEntity> images = query(where, true);
        if (!months.isEmpty()) {
            DateFormatter formatter = new DateFormatter(ContextHolder.getInstance().getContext());
            List<ImageEntity> matched = new ArrayList<>();
            for (ImageEntity image : images) {
                // The comparison is an exact string match against formatYearMonth of the date
                // taken, so month keywords must be written in that same format.
                if (months.contains(formatter.formatYearMonth(image.getDateTaken()))) {
                    matched.add(image);
                }
            }
            images = matched;
        }
        return images;
    }

    private static String like(String word) {
        // Backslashes are escaped first, so the escapes added for % and _ are not escaped again.
        // "50%_off" becomes "%50\%\_off%", which matches those characters literally anywhere in
        // the value, as ESCAPE '\' declares.
        return "%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** Albums whose name holds a key word. */
    public List<GroupEntity> searchAlbums(List keys) {
        // With no keys the result is empty, not every album.
        List<GroupEntity> result = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        // Searches the folder albums only; the fixed albums that getBucketAlbums leaves out are
        // never matched here.
        for (GroupEntity album : getBucketAlbums(0)) {
            String name = album.getBucketName() == null ? "" : album.getBucketName().toLowerCase(Locale.ROOT);
            for (Object o : keys) {
                String word = ((SearchKeyEntity) o).getKeyword();
                // The name is compared lower-cased with Locale.ROOT. The break adds each album
                // once, even when several keys match it.
                if (!TextUtils.isEmpty(word) && name.contains(word.toLowerCase(Locale.ROOT))) {
                    result.add(album);
                    break;
                }
            }
        }
        return result;
    }

    /** Label groups whose label holds a key word. */
    public List<GroupEntity> searchTags(List keys) {
        List<GroupEntity> result = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (GroupEntity tag : getFaceGroups()) {
            for (Object o : keys) {
                String word = ((SearchKeyEntity) o).getKeyword();
                // Case-insensitive substring match on the label. As with albums, each tag is added
                // at most once.
                if (!TextUtils.isEmpty(word) && tag.getBucketName().toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                    result.add(tag);
                    break;
                }
            }
        }
        return result;
    }

    /** The search screen's album cards of kinds (camera, videos, favourites, screenshots, places, collages). */
    public List getKeyGroups(Context context) {
        return AlbumHelper.getSpecialAlbums(context);
    }

    public List<GroupEntity> getAlbumGroups() {
        return getBucketAlbums(0);
    }

    /** One entry per label given to media, with its count and newest item as cover. */
    public List<GroupEntity> getFaceGroups() {
        // Groups visible media by label, and only non-empty labels. Each group's path is its
        // label, so where() recognises it as a label group when picking its cover.
        List<GroupEntity> groups = aggregate("label", null, "label IS NOT NULL AND label != ''", 0);
        for (GroupEntity group : groups) {
            fillCover(group, where(group, 0));
        }
        return groups;
    }

    // ---- albums made from the media

    /**
     * Media grouped by a column: each entry gets the group's count, image and video counts, size,
     * newest dates and the newest item as cover (path and orientation).
     */
    private List<GroupEntity> aggregate(String nameColumn, String parentColumn, String clause, int mode) {
        // nameColumn, parentColumn and clause are pasted straight into the SQL, so callers pass
        // only fixed column names and fixed clauses; values go through the Where arguments.
        Where where = new Where().and(modeClause(mode)).and(clause);
        String groupBy = parentColumn == null ? nameColumn : parentColumn + ", " + nameColumn;
        // In SQLite a comparison gives 1 or 0, so SUM(media_type = 1) counts images and
        // SUM(media_type = 3) counts videos. Cursor positions are 0 name, 1 parent or NULL, 2
        // count, 3 images, 4 videos, 5 size, 6 newest modified, 7 newest taken.
        String sql = "SELECT " + nameColumn + ", " + (parentColumn == null ? "NULL" : parentColumn)
                + ", COUNT(*), SUM(media_type = 1), SUM(media_type = 3), SUM(_size), MAX(last_modify), MAX(_time), bucket_id"
                + " FROM image WHERE " + where.sql + " GROUP BY " + groupBy;
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery(sql, where.argArray())) {
            while (c.moveToNext()) {
                GroupEntity group = new GroupEntity();
                group.setBucketName(c.getString(0));
                group.setCount(c.getInt(2));
                group.setImageCount(c.getInt(3));
                group.setVideoCount(c.getInt(4));
                group.setSize(c.getLong(5));
                group.setLastModify(c.getLong(6));
                group.setDateTaken(c.getLong(7));
                // Grouped by bucket, the name column holds the id; getBuckets later replaces the
                // name with the folder's name. With a parent column, the entry is a place: its
                // path is the country. Grouped by country, its path is the country itself.
                // Otherwise, as for labels, the name becomes the path.
                if ("bucket_id".equals(nameColumn)) {
                    group.setBucketId(c.getInt(0));
                } else if (parentColumn != null) {
                    group.setAlbumId(6);
                    group.setAlbumPath(c.getString(1));
                } else if ("address_country".equals(nameColumn)) {
                    group.setAlbumId(6);
                    group.setAlbumPath(c.getString(0));
                } else {
                    group.setAlbumPath(c.getString(0));
                }
                list.add(group);
            }
        }
        return list;
    }

    /** Sets the cover (the newest item) and its figures on an album. */
    private void fillCover(GroupEntity group, Where where) {
        // Takes only the newest row (LIMIT 1). When nothing matches, the group's path stays unset,
        // which getBuckets reads as an album to drop.
        try (Cursor c = getDatabase().query(IMAGE, null, where.sql.toString(), where.argArray(), null, null, "_time DESC, _id DESC", "1")) {
            if (c.moveToFirst()) {
                ImageEntity cover = readImage(c);
                group.setPath(cover.getPath());
                group.setOrientation(cover.getOrientation());
                group.setCoverLastModify(cover.getLastModified());
            }
        }
    }

    /**
     * The folders holding media, one album each (path, bucket, name and figures). The fixed
     * albums' folders (camera, screenshots, collages) and the app's own folders are left out.
     */
    public List<GroupEntity> getBucketAlbums(int mode) {
        // The camera, collages and both screenshot folders are shown as fixed albums, so their
        // buckets are taken out of the folder list.
        List<GroupEntity> albums = new ArrayList<>();
        Set<Integer> fixed = new HashSet<>();
        fixed.add(getBucketId(AlbumHelper.cameraPath));
        fixed.add(getBucketId(AlbumHelper.collagesPath));
        fixed.add(PRIMARY_BUCKET_ID);
        fixed.add(MERGED_BUCKET_ID);
        for (GroupEntity album : getBuckets(mode)) {
            if (!fixed.contains(album.getBucketId())) {
                albums.add(album);
            }
        }
        return albums;
    }

    public List<GroupEntity> getBuckets() {
        return getBuckets(0);
    }

    private List<GroupEntity> getBuckets(int mode) {
        List<GroupEntity> albums = new ArrayList<>();
        // The clause "1" adds no filter, giving one entry per bucket holding visible media of the
        // mode.
        for (GroupEntity album : aggregate("bucket_id", null, "1", mode)) {
            Where where = new Where().and(modeClause(mode)).and("bucket_id = ?", album.getBucketId());
            fillCover(album, where);
            // The folder is worked out from the cover's path, so an album without one cannot be
            // placed and is dropped.
            if (album.getPath() == null) {
                continue;
            }
            // The album's folder is the cover's parent: "/sdcard/DCIM/Camera/x.jpg" gives
            // "/sdcard/DCIM/Camera", and if no row has a bucket name, the name falls back to
            // "Camera".
            String folder = new File(album.getPath()).getParent();
            album.setAlbumPath(folder);
            String name = bucketName(album.getBucketId());
            album.setBucketName(!TextUtils.isEmpty(name) ? name : new File(folder).getName());
            // Albums that AlbumHelper.isExcluded reports are left out.
            if (!AlbumHelper.isExcluded(album)) {
                albums.add(album);
            }
        }
        return albums;
    }

    private String bucketName(int bucketId) {
        // Reads any row of the bucket, trashed and hidden ones included, since VISIBLE is not
        // applied.
        try (Cursor c = getDatabase().rawQuery("SELECT bucket_name FROM image WHERE bucket_id = ? LIMIT 1",
                new String[]{String.valueOf(bucketId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Counts, cover and dates of one album or group in one media mode. */
    public void loadAlbumInfo(GroupEntity group, int mode) {
        Where where = where(group, mode);
        // Uses the same selection as queryImages, so the figures describe exactly the media that
        // page shows. Over zero rows, the SUM and MAX columns are NULL, which the cursor reads as
        // 0.
        try (Cursor c = getDatabase().rawQuery("SELECT COUNT(*), SUM(media_type = 1), SUM(media_type = 3), SUM(_size), MAX(last_modify), MAX(_time) FROM image WHERE " + where.sql,
                where.argArray())) {
            if (c.moveToFirst()) {
                group.setCount(c.getInt(0));
                group.setImageCount(c.getInt(1));
                group.setVideoCount(c.getInt(2));
                group.setSize(c.getLong(3));
                group.setLastModify(c.getLong(4));
                group.setDateTaken(c.getLong(5));
            }
        }
        // A folder album found by path gets its bucket id filled in. The query above already
        // hashed the path in where(), so this only stores it on the entity.
        if (!group.isGroup() && group.getBucketId() == 0 && !TextUtils.isEmpty(group.getAlbumPath())
                && group.getAlbumPath().startsWith(File.separator)) {
            group.setBucketId(getBucketId(group.getAlbumPath()));
        }
        fillCover(group, where);
    }

    public void fillGroup(GroupEntity group, int mode) {
        loadAlbumInfo(group, mode);
    }

    /** The albums and groups that hold media of the mode (a group counts if any album inside does). */
    public List filterByMediaType(List list, int mode) {
        // One COUNT query per entry. An entry is kept if where() for that mode finds at least one
        // row; every element must be a GroupEntity.
        List result = new ArrayList();
        for (Object o : list) {
            GroupEntity group = (GroupEntity) o;
            Where where = where(group, mode);
            if (count(where) > 0) {
                result.add(group);
            }
        }
        return result;
    }

    private long count(Where where) {
        try (Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM image WHERE " + where.sql, where.argArray())) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Countries of the located media, each with its figures. */
    public List<GroupEntity> getAddressGroups() {
        // One entry per country; each cover is picked with where(), which matches on country.
        List<GroupEntity> groups = aggregate("address_country", null, "address_country IS NOT NULL AND address_country != ''", 0);
        for (GroupEntity group : groups) {
            fillCover(group, where(group, 0));
        }
        return groups;
    }

    /** Places (locality) of the located media; the album path names the country. */
    public List<GroupEntity> getAddressAlbums() {
        // One entry per country-and-locality pair, so a locality name found in two countries gives
        // two albums.
        List<GroupEntity> albums = aggregate("address_locality", "address_country",
                "address_country IS NOT NULL AND address_country != '' AND address_locality IS NOT NULL AND address_locality != ''", 0);
        for (GroupEntity album : albums) {
            fillCover(album, where(album, 0));
        }
        return albums;
    }

    public List<GroupEntity> getAllAddressAlbums() {
        return getAddressAlbums();
    }

    /** Paths of the files in an album, lower-cased. */
    public Set<String> getGroupPaths(GroupEntity group) {
        // Lower-cased so callers can compare paths regardless of case, like getBucketId. The set
        // holds each path once.
        Set<String> paths = new HashSet<>();
        Where where = where(group, 0);
        try (Cursor c = getDatabase().query(IMAGE, new String[]{"_data"}, where.sql.toString(), where.argArray(), null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0).toLowerCase());
            }
        }
        return paths;
    }

    // ---- album table rows

    private static GroupEntity readGroup(Cursor c) {
        // The row's _id becomes the group id, and album_name is read into the bucket name.
        GroupEntity g = new GroupEntity();
        g.setGroupId(c.getInt(c.getColumnIndexOrThrow("_id")));
        g.setAlbumId(c.getInt(c.getColumnIndexOrThrow("album_id")));
        g.setAlbumPath(c.getString(c.getColumnIndexOrThrow("album_path")));
        g.setBucketName(c.getString(c.getColumnIndexOrThrow("album_name")));
        g.setBucketId(c.getInt(c.getColumnIndexOrThrow("bucket_id")));
        g.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
        g.setImageSortType(c.getInt(c.getColumnIndexOrThrow("image_sort_type")));
        g.setImageSortDesc(c.getInt(c.getColumnIndexOrThrow("image_sort_desc")) != 0);
        g.setPhotoAlbumSort(c.getInt(c.getColumnIndexOrThrow("photo_album_sort")));
        g.setVideoAlbumSort(c.getInt(c.getColumnIndexOrThrow("video_album_sort")));
        g.setDefaultSort(c.getInt(c.getColumnIndexOrThrow("default_sort")));
        g.setPinTime(c.getLong(c.getColumnIndexOrThrow("pin_time")));
        g.setAlbumType(c.getInt(c.getColumnIndexOrThrow("type")));
        g.setCoverPath(c.getString(c.getColumnIndexOrThrow("cover_path")));
        g.setGroupType(c.getInt(c.getColumnIndexOrThrow("group_type")));
        g.setParentId(c.getInt(c.getColumnIndexOrThrow("group_parent")));
        return g;
    }

    /**
     * create_time is not part of these values; insertGroup and updateGroupRow add it only when
     * creating a row. modify_time is set to now on every write that uses these values.
     */
    private static ContentValues toGroupValues(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("album_id", g.getAlbumId());
        v.put("album_path", groupPath(g));
        v.put("album_name", g.getBucketName() == null ? "" : g.getBucketName());
        // A group keeps whatever bucket id it has, usually 0. An album with none gets its path's
        // hash, so where() can match its media.
        v.put("bucket_id", g.getBucketId() != 0 || g.isGroup() ? g.getBucketId() : getBucketId(g.getAlbumPath()));
        v.put("sort", g.getSort());
        v.put("image_sort_type", g.getImageSortType());
        v.put("image_sort_desc", g.isImageSortDesc() ? 1 : 0);
        v.put("photo_album_sort", g.getPhotoAlbumSort());
        v.put("video_album_sort", g.getVideoAlbumSort());
        v.put("default_sort", g.getDefaultSort());
        v.put("pin_time", g.getPinTime());
        v.put("type", g.getAlbumType());
        v.put("cover_path", g.getCoverPath());
        v.put("group_type", g.getGroupType());
        v.put("group_parent", g.getParentId());
        v.put("modify_time", System.currentTimeMillis());
        return v;
    }

    /** A group has no folder; its row is keyed by its parent and name. */
    private static String groupPath(GroupEntity g) {
        // A group named "Trips" under parent 3 is saved with the path "group:3/Trips". This gives
        // groups a non-empty album_path that differs per parent and name, and which does not start
        // with a separator.
        if (g.isGroup() && TextUtils.isEmpty(g.getAlbumPath())) {
            return "group:" + g.getParentId() + "/" + g.getBucketName();
        }
        return g.getAlbumPath();
    }

    private List<GroupEntity> queryGroups(String selection, String[] args) {
        List<GroupEntity> list = new ArrayList<>();
        // Rows come back by their custom sort, and by creation order when sorts are equal.
        try (Cursor c = getDatabase().query(ALBUM, null, selection, args, null, null, "sort ASC, _id ASC")) {
            while (c.moveToNext()) {
                list.add(readGroup(c));
            }
        }
        return list;
    }

    /** Updates the row of a group (by id) or album (by path); an album without a row gets one. */
    private int updateGroupRow(SQLiteDatabase db, GroupEntity group, ContentValues values) {
        // Groups, and albums that have an id but no path, are found by _id. For a new group (id 0)
        // this updates nothing and returns 0.
        if (group.isGroup() || (group.getGroupId() > 0 && TextUtils.isEmpty(group.getAlbumPath()))) {
            return db.update(ALBUM, values, "_id = ?", new String[]{String.valueOf(group.getGroupId())});
        }
        // An album with neither id nor path cannot be found, so nothing is written.
        if (TextUtils.isEmpty(group.getAlbumPath())) {
            return 0;
        }
        // An album is found by its folder path. If it has no row yet, one is built from the
        // album's full values, with the requested changes laid over them by putAll, so pinning an
        // unsaved album creates its row already pinned.
        int rows = db.update(ALBUM, values, "album_path = ?", new String[]{group.getAlbumPath()});
        if (rows == 0) {
            ContentValues all = toGroupValues(group);
            all.putAll(values);
            all.put("create_time", System.currentTimeMillis());
            long id = db.insert(ALBUM, null, all);
            if (id != -1) {
                // The new row id is stored on the entity, so later writes for it can find the row
                // by id.
                group.setGroupId((int) id);
                rows = 1;
            }
        }
        return rows;
    }

    private void saveGroupRow(SQLiteDatabase db, GroupEntity group) {
        // Writes every column of the entity, creating an album row if there is none.
        updateGroupRow(db, group, toGroupValues(group));
    }

    /** The album rows (folders), with their saved settings; with figures, counts and covers too. */
    public List<GroupEntity> getAlbums(boolean withFigures) {
        // Only folder albums (group_type 0) are loaded, in the saved sort order.
        List<GroupEntity> albums = queryGroups("group_type = 0", null);
        if (withFigures) {
            for (GroupEntity album : albums) {
                loadAlbumInfo(album, 0);
                // An album counts as hidden only when it has hidden media and none shown; a bucket
                // of 0 is never hidden.
                album.setHide(album.getBucketId() != 0 && isAlbumHidden(String.valueOf(album.getBucketId())));
            }
        }
        return albums;
    }

    /** Every row of the album table: albums and groups. */
    public List<GroupEntity> getAllGroups() {
        return queryGroups(null, null);
    }

    public List<GroupEntity> getGroupAlbums() {
        return getAllGroups();
    }

    public List<GroupEntity> getSavedCovers() {
        return queryGroups("group_type = 0", null);
    }

    /** Number of albums holding media. */
    public int queryAlbumCount() {
        // Counts distinct buckets among visible images and videos, the fixed-album folders
        // included, so it can be larger than the number of entries getBucketAlbums returns.
        try (Cursor c = getDatabase().rawQuery("SELECT COUNT(DISTINCT bucket_id) FROM image WHERE " + VISIBLE + " AND " + modeClause(0), null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Number of rows of the album table. */
    public int getGroupCount() {
        // Counts albums and groups alike, whether or not they hold media.
        try (Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM album", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public int getGroupId(GroupEntity group) {
        // A group's id is already on the entity; an album is looked up by path, and 0 when it has
        // no row.
        if (group.isGroup()) {
            return group.getGroupId();
        }
        // String.valueOf turns a null path into the text "null".
        try (Cursor c = getDatabase().query(ALBUM, new String[]{"_id"}, "album_path = ?", new String[]{String.valueOf(group.getAlbumPath())}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Rows whose parent is the group: its albums and groups. */
    public List<GroupEntity> getSubGroups(GroupEntity parent) {
        // A parent with id 0 matches the rows whose group_parent is 0, which is the top level.
        return queryGroups("group_parent = ?", new String[]{String.valueOf(parent.getGroupId())});
    }

    public List<GroupEntity> getChildGroups(GroupEntity parent) {
        return queryGroups("group_type = 1 AND group_parent = ?", new String[]{String.valueOf(parent.getGroupId())});
    }

    public List<GroupEntity> getChildAlbums(GroupEntity parent) {
        return queryGroups("group_type = 0 AND group_parent = ?", new String[]{String.valueOf(parent.getGroupId())});
    }

    /** Adds an album or group row; -1 when it cannot be written (e.g. its path is taken). */
    public long insertGroup(GroupEntity group) {
        // Stamps create_time on top of the full values. When the insert fails (-1), the entity's
        // id is left unchanged.
        ContentValues values = toGroupValues(group);
        values.put("create_time", System.currentTimeMillis());
        long id = getDatabase().insert(ALBUM, null, values);
        if (id != -1) {
            group.setGroupId((int) id);
        }
        return id;
    }

    /** Adds a group row inside root (null or a new entity for the top level). */
    public long insertGroup(GroupEntity group, GroupEntity root) {
        // The parent is written into the entity before the insert, so toGroupValues saves it in
        // group_parent.
        group.setParentId(root == null ? 0 : root.getGroupId());
        return insertGroup(group);
    }

    public int updateGroup(GroupEntity group) {
        // The media are hidden or shown first, then the album row is saved.
        applyAlbumHidden(group);
        return updateGroupRow(getDatabase(), group, toGroupValues(group));
    }

    /**
     * An excluded album keeps its row while its media are hidden (exclude_time), so they leave every list;
     * showing it again brings them back. Albums that are not excluded are left as they are.
     */
    private void applyAlbumHidden(GroupEntity group) {
        // Groups and albums without a bucket have no media of their own to hide.
        if (group.isGroup() || group.getBucketId() == 0) {
            return;
        }
        String bucket = String.valueOf(group.getBucketId());
        ContentValues values = new ContentValues();
        // Hiding only stamps rows not already hidden, so items hidden earlier keep their first
        // hide time.
        if (group.isHide()) {
            values.put("exclude_time", System.currentTimeMillis());
            getDatabase().update(IMAGE, values, "bucket_id = ? AND exclude_time = 0", new String[]{bucket});
        } else if (isAlbumHidden(bucket)) {
            values.put("exclude_time", 0);
            getDatabase().update(IMAGE, values, "bucket_id = ?", new String[]{bucket});
        }
    }

    /** The album holds hidden media and nothing shown. */
    private boolean isAlbumHidden(String bucket) {
        // Trashed rows are not counted. With 3 shown and 0 hidden the result is false; with 0
        // shown and 2 hidden it is true. An empty bucket gives NULL sums, which read as 0, so it
        // is false.
        try (Cursor c = getDatabase().rawQuery("SELECT SUM(exclude_time = 0), SUM(exclude_time > 0) FROM image WHERE delete_time = 0 AND bucket_id = ?",
                new String[]{bucket})) {
            return c.moveToFirst() && c.getInt(0) == 0 && c.getInt(1) > 0;
        }
    }

    /** Marks the groups as changed now. */
    public void saveGroups(List groups) {
        // Rows are found by _id, so an entity with id 0 updates nothing. Every element must be a
        // GroupEntity.
        for (Object o : groups) {
            GroupEntity group = (GroupEntity) o;
            ContentValues values = new ContentValues();
            values.put("modify_time", System.currentTimeMillis());
            getDatabase().update(ALBUM, values, "_id = ?", new String[]{String.valueOf(group.getGroupId())});
        }
    }

    /** Stores the list's order as the custom sort of its albums and groups. */
    public void saveGroupOrder(List groups) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Sort numbers count only the GroupEntity elements, so [album, header, group] gives
            // sorts 0 and 1. The entities take their new sort even if the transaction then rolls
            // back.
            int index = 0;
            for (Object o : new ArrayList(groups)) {
                if (!(o instanceof GroupEntity)) {
                    continue;
                }
                GroupEntity group = (GroupEntity) o;
                group.setSort(index++);
                ContentValues values = new ContentValues();
                values.put("sort", group.getSort());
                // An album with no row gets one here, so the order holds for albums never saved
                // before.
                updateGroupRow(db, group, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int renameGroup(GroupEntity group, String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        // The entity takes the new name only if a row was written, and updateGroupRow creates that
        // row for an album that had none.
        int rows = updateGroupRow(getDatabase(), group, values);
        if (rows > 0) {
            group.setBucketName(name);
        }
        return rows;
    }

    public int deleteAlbum(String name) {
        // Deletes every row with that name, including albums in different folders that share the
        // name.
        return getDatabase().delete(ALBUM, "album_name = ?", new String[]{name});
    }

    /** Moves the row of an album to the new album's path, name and bucket. */
    public int replaceAlbum(GroupEntity oldAlbum, GroupEntity newAlbum) {
        // Only the path, name and bucket change, so the album keeps its sort, pin, cover and group
        // settings.
        ContentValues values = new ContentValues();
        values.put("album_path", newAlbum.getAlbumPath());
        values.put("album_name", newAlbum.getBucketName());
        values.put("bucket_id", newAlbum.getBucketId());
        values.put("modify_time", System.currentTimeMillis());
        return getDatabase().update(ALBUM, values, "album_path = ?", new String[]{String.valueOf(oldAlbum.getAlbumPath())});
    }

    /** Gives every album of the list a row (folders only), keeping saved settings. */
    public void syncAlbums(List albums) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Object o : albums) {
                GroupEntity album = (GroupEntity) o;
                // Groups and rows without a folder are skipped; only folder albums get rows here.
                if (album.isGroup() || TextUtils.isEmpty(album.getAlbumPath())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("album_path", album.getAlbumPath());
                values.put("album_name", album.getBucketName() == null ? "" : album.getBucketName());
                values.put("album_id", album.getAlbumId());
                values.put("bucket_id", album.getBucketId());
                values.put("create_time", System.currentTimeMillis());
                // When the insert conflicts with an existing row, it is ignored, so that row keeps
                // its saved settings.
                db.insertWithOnConflict(ALBUM, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the chosen cover of an album; "" goes back to the newest item. */
    public int setGroupCover(GroupEntity group, String path) {
        ContentValues values = new ContentValues();
        values.put("cover_path", path);
        // The entity takes the cover before the write, whether or not a row is written.
        group.setCoverPath(path);
        return updateGroupRow(getDatabase(), group, values);
    }

    public int setCoverPath(GroupEntity group, String path) {
        return setGroupCover(group, path);
    }

    public int updateGroupCover(GroupEntity group, String path) {
        return setGroupCover(group, path);
    }

    /** Puts albums and groups into a group (group_parent); the number of rows moved. */
    public int moveToGroup(List list, GroupEntity target) {
        // A null target moves the items to the top level (parent 0).
        int parent = target == null ? 0 : target.getGroupId();
        int rows = 0;
        SQLiteDatabase db = getDatabase();
        for (Object o : list) {
            GroupEntity group = null;
            if (o instanceof GroupEntity) {
                group = (GroupEntity) o;
            } else if (o instanceof ImageEntity) {
                // An item stands for its folder: "/sdcard/Pictures/a.jpg" becomes an album with
                // path "/sdcard/Pictures" and name "Pictures".
                String folder = new File(((ImageEntity) o).getPath()).getParent();
                group = new GroupEntity(0, new File(folder).getName(), folder);
            }
            // A group is not moved into itself, and elements of other types are skipped.
            if (group == null || (group.isGroup() && group.getGroupId() == parent)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("group_parent", parent);
            // updateGroupRow creates the row of an album not yet saved, so moving an unsaved album
            // still counts one row.
            rows += updateGroupRow(db, group, values);
            group.setParentId(parent);
        }
        return rows;
    }

    public boolean moveImages(GroupEntity target, List list) {
        // True when at least one row was moved.
        return moveToGroup(list, target) > 0;
    }

    public int addImagesToGroup(List list, GroupEntity group) {
        return moveToGroup(list, group);
    }

    /** Moves image rows into a renamed album folder; their new paths. */
    public List<String> moveImagesTo(List images, GroupEntity album) {
        List<String> moved = new ArrayList<>();
        for (Object o : images) {
            ImageEntity image = (ImageEntity) o;
            String oldPath = image.getPath();
            // Keeps the file name and swaps the folder for the album's path. updateImage then
            // recomputes the bucket from that new parent, and the row moves from the old path to
            // the new one.
            image.setPath(album.getAlbumPath() + File.separator + new File(oldPath).getName());
            image.setBucketId(album.getBucketId() != 0 ? album.getBucketId() : getBucketId(album.getAlbumPath()));
            image.setBucketName(album.getBucketName());
            updateImage(image, oldPath);
            moved.add(image.getPath());
        }
        return moved;
    }

    // ---- share targets (app table)

    /** Counts one more share to the target's app. */
    public void recordUsage(ShareTarget target) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", target.getPackageName());
        values.put("usage_count", 0);
        // A first share inserts the package with count 0, and the UPDATE below raises it to 1. If
        // the package already has a row, this insert conflicts and is ignored, and only the UPDATE
        // runs.
        db.insertWithOnConflict(APP, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.execSQL("UPDATE app SET usage_count = usage_count + 1, last_time = ? WHERE package_name = ?",
                new Object[]{System.currentTimeMillis(), target.getPackageName()});
        // The entity's count is raised by one in memory, whatever the stored count is.
        target.setUseCount(target.getUseCount() + 1);
    }

    public void updateShareTarget(ShareTarget target) {
        recordUsage(target);
    }

    /** The apps shared to, with their use count; rank grows with how lately each was used. */
    public List<ShareTarget> getShareTargets() {
        List<ShareTarget> list = new ArrayList<>();
        // Rows are read oldest use first and numbered 1, 2, 3…, then the list is reversed. Apps
        // last used at times t1 < t2 < t3 come back ordered t3, t2, t1 with ranks 3, 2, 1, so the
        // most recent app has the highest rank and comes first.
        try (Cursor c = getDatabase().query(APP, new String[]{"package_name", "usage_count"}, null, null, null, null, "last_time ASC")) {
            int rank = 0;
            while (c.moveToNext()) {
                ShareTarget target = new ShareTarget();
                target.setPackageName(c.getString(0));
                target.setUseCount(c.getInt(1));
                target.setRank(++rank);
                list.add(target);
            }
        }
        Collections.reverse(list);
        return list;
    }
}
