package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.MediaPathUtils;
import app.database.AlbumMigrator;
import executor.BackgroundExecutor;

/**
 * Start-up work of the welcome screen once the media may be read. Every step runs on the serial
 * background executor, the one the media sync of ImageCacheManager runs on, so the steps run in
 * the order they were asked and "ready" means that everything asked before has finished.
 */
public final class StartupHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StartupHelper() {
    }

    /**
     * Opens gallery.db, so that a pending upgrade runs before the first page reads it.
     */
    public static void initApp(Context context) {
        AlbumMigrator.getInstance().start();
    }

    /**
     * Reads the roots of the storage volumes again, now that the storage may be read.
     */
    public static void initData(Context context) {
        BackgroundExecutor.getSerialExecutor().execute(MediaPathUtils::refreshPaths);
    }

    /**
     * Runs action on the main thread once every step asked before (the start-up work and the
     * media sync) has finished, unless activity has finished meanwhile.
     */
    public static void runWhenReady(final Activity activity, final Runnable action) {
        BackgroundExecutor.getSerialExecutor().execute(() -> mainHandler.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                action.run();
            }
        }));
    }
}
