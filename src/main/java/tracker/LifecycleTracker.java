package tracker;

import android.app.Activity;

/**
 * Follows the resumed state of the top-level screens that create one, so the app can tell whether
 * one of them is in front.
 */
public class LifecycleTracker {

    private static int resumedCount;
    private final Activity activity;
    private boolean resumed;

    public LifecycleTracker(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (!resumed) {
            resumed = true;
            resumedCount++;
        }
    }

    public void onPause() {
        if (resumed) {
            resumed = false;
            resumedCount--;
        }
    }

    public boolean isResumed() {
        return resumed && !activity.isFinishing();
    }

    /**
     * Whether any tracked screen is resumed now.
     */
    public static boolean isInForeground() {
        return resumedCount > 0;
    }
}
