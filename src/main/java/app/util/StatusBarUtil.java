package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar modes of an activity window.
 */
@SuppressWarnings("deprecation")
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    private static void addUiFlags(Window window, int flags) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    /**
     * Lets the window paint the bar backgrounds, so the bar colours set later take effect.
     */
    public static void init(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Transparent status bar with the content laid out under it.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        init(activity);
        window.setStatusBarColor(Color.TRANSPARENT);
        addUiFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void apply(Activity activity) {
        setTransparent(activity);
    }

    public static void applyTranslucent(Activity activity) {
        setTransparent(activity);
    }

    /**
     * Transparent status bar that is hidden until the user swipes it in.
     */
    public static void applyImmersive(Activity activity) {
        setTransparent(activity);
        addUiFlags(activity.getWindow(), View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * No status bar, with the content also using the display cutout area.
     */
    public static void applyFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
