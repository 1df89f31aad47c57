package app.gallery;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Whether the photo editor may show its ads over an activity: only over one that is on screen,
 * neither finishing nor destroyed.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static boolean check(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Hides the status bar for the whole life of the activity (call before its content is set).
     */
    public static void applyFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
