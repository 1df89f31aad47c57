package app.navigation;

import android.app.Activity;
import android.view.View;

/**
 * Hides or shows the navigation bar of a screen (sticky immersive while hidden).
 */
public class NavigationHelper {

    public static void setImmersive(Activity activity, boolean immersive) {
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(immersive ? visibility | flags : visibility & ~flags);
    }
}
