/*
 * Adds bar, tab and background values to Theme; its default methods derive the background
 * lightness and the tab text and indicator colors from the other values.
 */
package skin;

import android.graphics.drawable.Drawable;

import theme.Theme;

/**
 * The system bar, tab and background values of a theme.
 */
public interface ThemeBackgroundProvider extends Theme {

    int getNavigationBarColor();

    boolean isLightNavigationBar();

    boolean hasCustomStatusBar();

    boolean isLightStatusBar();

    Drawable getBackgroundDrawable();

    int getTabColor();

    int getTabSelectedColor();

    default boolean isLightBackground() {
        return isLightTheme();
    }

    /**
     * Tab text reuses the selected tab color and the indicator the plain tab color, unless an
     * implementation overrides them.
     */
    default int getTabTextColor() {
        return getTabSelectedColor();
    }

    default int getTabIndicatorColor() {
        return getTabColor();
    }
}
