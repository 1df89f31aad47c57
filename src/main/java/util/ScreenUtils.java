/*
 * Reads screen sizes, orientation and size class, derives the height caps for lists in dialogs,
 * and switches keep-screen-on. Most sizes come from the resources' display metrics. The real
 * variants ask the default display for its full size, and fall back to the resource metrics when
 * there is no display.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen size and orientation.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        // Resource display metrics are in pixels and may leave out system bars such as the
        // navigation bar.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * With real set, the whole display including the system bars, in its current orientation.
     */
    public static int getScreenWidth(Context context, boolean real) {
        return real ? getRealMetrics(context).widthPixels : getScreenWidth(context);
    }

    public static int getScreenHeight(Context context, boolean real) {
        return real ? getRealMetrics(context).heightPixels : getScreenHeight(context);
    }

    @SuppressWarnings("deprecation")
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no window service or no display, the resource metrics are returned, so callers
        // always get a value.
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        if (display == null) {
            return context.getResources().getDisplayMetrics();
        }
        display.getRealMetrics(metrics);
        return metrics;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        // Exactly the negation of isLandscape: an undefined or square orientation also counts as
        // portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * At least 600 dp on the shorter side.
     */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet(Context context) {
        return isLargeScreen(context);
    }

    /**
     * Tallest a list in a dialog may grow in landscape: half the screen height.
     */
    public static int getLandscapeHeightLimit(Context context) {
        // Integer division rounds down: a 1920 px tall screen gives 960.
        return getScreenHeight(context) / 2;
    }

    /**
     * Tallest a list in a dialog may grow in portrait: three fifths of the screen height.
     */
    public static int getPortraitHeightLimit(Context context) {
        // Multiplies before dividing to keep precision: 1920 * 3 = 5760, and 5760 / 5 = 1152 px.
        return getScreenHeight(context) * 3 / 5;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own dimension by name; when the resource is absent, the id is 0
        // and the height is reported as 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            // The flag keeps the display on while this window is shown; clearing it lets the
            // screen sleep normally again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
