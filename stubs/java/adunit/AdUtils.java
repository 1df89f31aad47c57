package adunit;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's helpers (not here): whether an ad may be shown over the activity now.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * Only over an activity that is still alive (not finishing, not destroyed).
     */
    public static boolean canShowAd(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
