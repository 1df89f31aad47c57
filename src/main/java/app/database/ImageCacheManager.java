package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.GalleryConfig;
import app.common.MediaMetaUtil;
import app.gallery.AlbumHelper;
import event.DataChangeEvent2;
import executor.BackgroundExecutor;

/**
 * Copies the device's media (MediaStore images and videos) into the image table of gallery.db,
 * where every page reads it. A sync adds new files, rewrites rows whose file changed and drops
 * rows whose file is gone; what the app keeps on a row (favourite, hidden, rotation, place, label,
 * subtitle) stays. Syncs run one at a time on the serial executor; after one that changed rows,
 * or after the first, {@link DataChangeEvent2} is posted so the lists reload, and
 * GalleryConfig.mediaLoaded is set.
 */
public class ImageCacheManager {

    private static volatile ImageCacheManager instance;

    /** A sync is queued and not started yet; further refresh requests join it. */
    private final AtomicBoolean pending = new AtomicBoolean();
    private volatile boolean loaded;
    /** Names the places of new photos that carry a GPS position. */
    private final Geocoder geocoder = new Geocoder(ContextHolder.getInstance().getContext());

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager();
                }
            }
        }
        return instance;
    }

    /** Loads the media once if no sync has run yet (the welcome screen's warm-up). */
    public void preload() {
        if (!loaded) {
            refresh();
        }
    }

    /** Syncs with MediaStore; a sync already waiting to run serves this request too. */
    public void refresh() {
        if (pending.compareAndSet(false, true)) {
            BackgroundExecutor.getSerialExecutor().execute(() -> {
                pending.set(false);
                sync(false);
            });
        }
    }

    /** Syncs and rewrites the MediaStore columns of every row. */
    public void reloadAll() {
        BackgroundExecutor.getSerialExecutor().execute(() -> sync(true));
    }

    /** A pull to refresh: the lists reload when the sync is done. */
    public void requestReload() {
        reloadAll();
    }

    /** After a media permission is granted. */
    public void reload() {
        reloadAll();
    }

    /** Forgets that the media was loaded, then loads it again in full. */
    public void clear() {
        loaded = false;
        GalleryConfig.mediaLoaded = false;
        reloadAll();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The MediaStore media type of an item (1 image, 3 video). */
    public static int getType(ImageEntity image) {
        return image.getMediaType();
    }

    /** The key the caches know an item by: its path. */
    public static String getKey(ImageEntity image) {
        return image.getKey();
    }

    /** The image-table row of an item. */
    public static ContentValues toRecord(ImageEntity image) {
        return AlbumDatabase.toValues(image);
    }

    /** Runs one sync on the calling thread; the number of rows added, changed or removed. */
    public int sync(boolean rewriteAll) {
        Context context = ContextHolder.getInstance().getContext();
        Map<String, ImageEntity> media = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "media_type IN (?, ?)", new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, null)) {
            if (cursor == null) {
                return 0;
            }
            while (cursor.moveToNext()) {
                ImageEntity entity = new ImageEntity();
                AlbumHelper.fillImageEntity(cursor, entity);
                if (entity.getPath() != null) {
                    media.put(entity.getPath().toLowerCase(), entity);
                }
            }
        } catch (SecurityException e) {
            // No media permission yet; the grant asks for a reload.
            return 0;
        }
        int changes = 0;
        SQLiteDatabase db = AlbumDatabase.getInstance().getDatabase();
        db.beginTransaction();
        try {
            try (Cursor rows = db.query("image", new String[]{"_id", "_data", "last_modify", "_size", "date_added"}, null, null, null, null, null)) {
                while (rows.moveToNext()) {
                    String path = rows.getString(1);
                    ImageEntity entity = media.remove(path.toLowerCase());
                    if (entity == null) {
                        // Rows of files MediaStore has not seen yet stay while the file is there.
                        if (!new File(path).exists()) {
                            db.delete("image", "_id = ?", new String[]{String.valueOf(rows.getLong(0))});
                            changes++;
                        }
                    } else if (rewriteAll || entity.getLastModified() != rows.getLong(2) || entity.getSize() != rows.getLong(3)
                            || entity.getDateAdded() != rows.getLong(4)) {
                        db.update("image", mediaValues(entity), "_id = ?", new String[]{String.valueOf(rows.getLong(0))});
                        changes++;
                    }
                }
            }
            for (ImageEntity entity : media.values()) {
                ContentValues values = mediaValues(entity);
                values.put("_data", entity.getPath());
                putPlace(entity, values);
                db.insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                changes++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        boolean first = !loaded;
        loaded = true;
        GalleryConfig.mediaLoaded = true;
        if (changes > 0 || first) {
            EventBus.getDefault().post(new DataChangeEvent2());
        }
        return changes;
    }

    /**
     * The GPS position in a photo's EXIF and the place the geocoder names for it (country,
     * locality and the rest of its address), which the location albums group by.
     */
    private void putPlace(ImageEntity entity, ContentValues values) {
        if (!entity.isImage()) {
            return;
        }
        try {
            MediaMetaUtil.readExifLatLong(entity, new ExifInterface(entity.getPath()));
            if (entity.getLatitude() == -360) {
                return;
            }
            values.put("latitude", entity.getLatitude());
            values.put("longitude", entity.getLongitude());
            List<Address> places = geocoder.getFromLocation(entity.getLatitude(), entity.getLongitude(), 1);
            if (places != null && !places.isEmpty()) {
                Address place = places.get(0);
                values.put("address_country", place.getCountryName());
                values.put("address_admin_area", place.getAdminArea());
                values.put("address_sub_admin_area", place.getSubAdminArea());
                values.put("address_locality", place.getLocality());
                values.put("address_sub_locality", place.getSubLocality());
                values.put("address_thoroughfare", place.getThoroughfare());
                values.put("address", place.getAddressLine(0));
            }
        } catch (Exception ignored) {
            // An unreadable file or no geocoder service: the photo stays without a place.
        }
    }

    /** The columns MediaStore is the source of (fillImageEntity's id is the MediaStore id). */
    private static ContentValues mediaValues(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("media_id", entity.getId());
        values.put("_size", entity.getSize());
        values.put("_time", entity.getDateTaken());
        values.put("last_modify", entity.getLastModified());
        values.put("date_added", entity.getDateAdded());
        values.put("full_address", entity.getLocation());
        values.put("media_type", entity.getMediaType());
        values.put("bucket_id", entity.getBucketId());
        values.put("bucket_name", entity.getBucketName());
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        values.put("duration", entity.getDuration());
        return values;
    }
}
