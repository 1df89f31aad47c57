/*
 * Keeps one process-wide loader that holds the context given to init and runs
 * MediaRepository.getInstance().load on the BackgroundExecutor at each reload.
 */
package loader;

import android.content.Context;

import executor.BackgroundExecutor;
import repository.MediaRepository;

/**
 * Fills the photo editor's MediaRepository in the background. enabled is set once init ran.
 */
public class MediaLoader {
    public static boolean enabled;
    private static final MediaLoader instance = new MediaLoader();
    private Context context;

    public static MediaLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so this static instance does
        // not hold an activity.
        this.context = context.getApplicationContext();
        enabled = true;
        reload();
    }

    public void reload() {
        // A reload before init finds no context and does nothing.
        final Context ctx = context;
        if (ctx != null) {
            BackgroundExecutor.get().execute(() -> MediaRepository.getInstance().load(ctx));
        }
    }
}
