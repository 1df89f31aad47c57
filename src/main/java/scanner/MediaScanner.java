package scanner;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ContextHolder;

/**
 * Watches the media store for new pictures (a screenshot, a photo just taken) and remembers the
 * path of the newest one; also has single files scanned into the media store.
 */
public class MediaScanner {

    private static final MediaScanner INSTANCE = new MediaScanner();

    private volatile String latestPath;
    private ContentObserver observer;

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Starts watching the media store's images, once.
     */
    public static void init() {
        INSTANCE.register();
    }

    private synchronized void register() {
        final Context context = ContextHolder.getInstance().getContext();
        if (observer != null || context == null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                String path = queryNewestPath(context);
                if (path != null) {
                    latestPath = path;
                }
            }
        };
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * The path of the newest picture seen in the media store or scanned here, or null.
     */
    public String getLatestPath() {
        return latestPath;
    }

    public void scanFile(String path) {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null || path == null) {
            return;
        }
        latestPath = path;
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static String queryNewestPath(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
