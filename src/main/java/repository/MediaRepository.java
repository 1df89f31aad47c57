/*
 * Holds one shared snapshot of all pictures and special albums. Load refills it, and the two list
 * getters hand out copies, so callers never see their lists change.
 */
package repository;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.gallery.AlbumHelper;

/**
 * The photo editor's copy of the gallery's pictures and albums, filled by MediaLoader.
 */
public class MediaRepository {
    private static final MediaRepository instance = new MediaRepository();

    private final List<ImageEntity> images = new ArrayList<>();
    private final List groups = new ArrayList();

    public static MediaRepository getInstance() {
        return instance;
    }

    public void load(Context context) {
        List<ImageEntity> allImages = AlbumDatabase.getInstance().getAllImages();
        List specialAlbums = AlbumHelper.getSpecialAlbums(context);
        // The database and album reads run outside the lock and only the swap is locked, so
        // readers block briefly and never see a half-filled list.
        synchronized (this) {
            images.clear();
            images.addAll(allImages);
            groups.clear();
            groups.addAll(specialAlbums);
        }
    }

    /**
     * With visibleOnly, hidden pictures are left out.
     */
    public synchronized List getImages(boolean visibleOnly) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity image : images) {
            if (!visibleOnly || !image.isHidden()) {
                result.add(image);
            }
        }
        return result;
    }

    /**
     * Album pictures are not cached here; each call asks AlbumHelper for the group's images,
     * sorted in image-only mode.
     */
    public List getImagesInGroup(GroupEntity group) {
        return AlbumHelper.getSortedImages(group, GalleryConfig.MEDIA_MODE_IMAGES);
    }

    public synchronized List getGroups() {
        return new ArrayList(groups);
    }

    /**
     * Removes the first entry equal to image from the cached list only.
     */
    public synchronized void removeImage(ImageEntity image) {
        images.remove(image);
    }
}
