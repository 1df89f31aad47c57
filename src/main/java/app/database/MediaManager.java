package app.database;

/**
 * Entry point of media refreshes requested by change notifications: it hands them to the image
 * cache, which syncs gallery.db with MediaStore.
 */
public class MediaManager {

    private static final MediaManager instance = new MediaManager();

    public static MediaManager getInstance() {
        return instance;
    }

    public void refreshMedia() {
        ImageCacheManager.getInstance().refresh();
    }
}
