package app.database;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Watches MediaStore while the main screen lives: changes made by other apps (camera, file
 * managers) reach {@link MediaChangeObserver}, which debounces them into a media refresh.
 */
public class MediaObserver {

    private static volatile MediaObserver instance;

    private MediaChangeObserver observer;

    public static MediaObserver getInstance() {
        if (instance == null) {
            synchronized (MediaObserver.class) {
                if (instance == null) {
                    instance = new MediaObserver();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Context context) {
        if (observer == null) {
            observer = new MediaChangeObserver();
            context.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, observer);
        }
    }

    public synchronized void unregister(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** Syncs the media now, e.g. after a media permission was granted. */
    public void refresh() {
        MediaManager.getInstance().refreshMedia();
    }
}
