package app.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings of a screen.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Sets the screen brightness of the activity's window, from 0 to 1; a negative value gives the
     * brightness back to the system setting.
     */
    public static void setBrightness(Activity activity, float brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 1f);
        activity.getWindow().setAttributes(params);
    }

    /**
     * With override false the brightness goes back to the system setting, whatever the value.
     */
    public static void setBrightness(Activity activity, float brightness, boolean override) {
        setBrightness(activity, override ? brightness : -1f);
    }
}
