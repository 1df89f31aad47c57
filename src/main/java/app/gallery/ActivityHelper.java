package app.gallery;

import android.app.Activity;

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
}
