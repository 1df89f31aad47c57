/*
 * Sets system-bar colours, icon styles and layout flags on a window, mostly by toggling bits of
 * the decor view's system UI visibility through setUiFlag, which changes only the given bits so
 * flags from earlier calls survive. The light-icon helpers do nothing below API 23 for the status
 * bar and 26 for the navigation bar. Bar colours are painted only while
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so most colour methods add it first. fitInsets
 * installs a listener that pads a view from its original padding each time insets arrive.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * System bars of a window: colours, light or dark icons, translucency, hiding, and padding views
 * clear of the bars.
 */
@SuppressWarnings("deprecation")
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Read-modify-write of the visibility bits; e.g. flags 0x500 with flag 0x100 turned off gives
     * 0x400.
     */
    private static void setUiFlag(Window window, int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? (flags | flag) : (flags & ~flag));
    }

    private static void setLightStatusBar(Window window, boolean light) {
        // Below API 23 the light status-bar flag is not applied, so the icons keep the system's
        // style.
        if (Build.VERSION.SDK_INT >= 23) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    private static void setLightNavigationBar(Window window, boolean light) {
        // Below API 26 the light navigation-bar flag is not applied.
        if (Build.VERSION.SDK_INT >= 26) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    /**
     * Dark icons on the status bar when light is set, light icons otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        // The draw-backgrounds flag is added and translucent status cleared before setting the
        // colour, since the colour is not drawn otherwise.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        setLightStatusBar(window, light);
    }

    /**
     * Lets the activity draw behind transparent status and navigation bars.
     */
    public static void prepareWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These layout flags let content extend under both bars without hiding them; with the
        // transparent colours below, the activity shows through the bars.
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setSystemBars(Activity activity, boolean lightStatusBar, int statusBarColor,
            boolean lightNavigationBar, int navigationBarColor) {
        Window window = activity.getWindow();
        // No FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added here, so the colours rely on an earlier
        // call such as prepareWindow having set it.
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        setLightStatusBar(window, lightStatusBar);
        setLightNavigationBar(window, lightNavigationBar);
    }

    /**
     * Bar colours and icon styles of a dialog window, and its background colour.
     */
    public static void applySystemBars(Window window, int statusBarColor, int navigationBarColor,
            boolean lightStatusBar, boolean lightNavigationBar, int backgroundColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        setLightStatusBar(window, lightStatusBar);
        setLightNavigationBar(window, lightNavigationBar);
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    /**
     * Like the colour form, with each bar either transparent (the window drawing behind it) or
     * left opaque black.
     */
    public static void applySystemBars(Window window, boolean translucentStatusBar, boolean lightStatusBar,
            boolean translucentNavigationBar, boolean lightNavigationBar, int backgroundColor) {
        // A bar that is not translucent gets opaque black, not a caller colour; e.g. translucent
        // status true and navigation false gives a transparent status bar over a black navigation
        // bar.
        applySystemBars(window, translucentStatusBar ? Color.TRANSPARENT : Color.BLACK,
                translucentNavigationBar ? Color.TRANSPARENT : Color.BLACK,
                lightStatusBar, lightNavigationBar, backgroundColor);
        // The layout flags follow the same booleans, so calling again with false clears them and
        // content moves back out from under the bar.
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, translucentStatusBar);
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, translucentNavigationBar);
    }

    /**
     * Status bar with its icon style and colour; the navigation bar light, and drawn behind when
     * drawBehindBars is set, else given navigationBarColor.
     */
    public static void applySystemBars(Window window, boolean lightStatusBar, int statusBarColor,
            boolean lightNavigationBar, boolean drawBehindBars, int navigationBarColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // Only the navigation bar goes transparent here; the status bar colour applies either way,
        // and its icon style follows lightNavigationBar.
        window.setNavigationBarColor(drawBehindBars ? Color.TRANSPARENT : navigationBarColor);
        setLightStatusBar(window, lightStatusBar);
        setLightNavigationBar(window, lightNavigationBar);
        // With drawBehindBars false, LAYOUT_STABLE is cleared as well, undoing it for any earlier
        // call that set it; LAYOUT_FULLSCREEN is left untouched.
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, drawBehindBars);
    }

    /**
     * Light bar icons in night mode, dark ones otherwise.
     */
    public static void applyNightMode(Window window, boolean nightMode) {
        // Subject to the API levels checked above, so older devices keep their default icons.
        setLightStatusBar(window, !nightMode);
        setLightNavigationBar(window, !nightMode);
    }

    /**
     * Transparent status bar with the content laid out under it.
     */
    public static void applyTranslucent(Window window, boolean translucent) {
        // When false, window flags and the bar colour stay as they were; only the layout flags are
        // cleared.
        if (translucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, translucent);
    }

    /**
     * Hides both bars until the user swipes them back, or shows them again.
     */
    public static void applyImmersive(Window window, boolean immersive) {
        // The three bits are set or cleared together, so false also ends the sticky mode.
        setUiFlag(window, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, immersive);
    }

    public static void hideNavigationBar(Activity activity) {
        // One-way: in this class only applyImmersive with false clears these bits again.
        setUiFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        Window window = activity.getWindow();
        if (visible) {
            // The window flag and the system UI flag are toggled together so neither keeps the bar
            // hidden.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setUiFlag(window, View.SYSTEM_UI_FLAG_FULLSCREEN, !visible);
    }

    private static void fitInsets(View view, final boolean top, final boolean bottom) {
        if (view == null) {
            return;
        }
        // Padding is captured once, outside the listener, so each insets pass adds to the original
        // values; e.g. top 8 with a 24px status bar gives 32 every time, not 56 on a second pass.
        final int left = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int status = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setPadding(left, paddingTop + (top ? status : 0), right, paddingBottom + (bottom ? navigation : 0));
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh insets pass so the padding applies now rather than at the next system
        // change.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Pads the view's top by the status bar height, as the insets report it.
     */
    public static void fitStatusBar(View view) {
        fitInsets(view, true, false);
    }

    public static void fitNavigationBar(View view) {
        fitInsets(view, false, true);
    }

    public static void fitSystemBar(View view) {
        fitInsets(view, true, true);
    }
}
