package theme;

import android.graphics.drawable.Drawable;

/**
 * The colors of one theme. Several names read the same value: the accent is also the theme,
 * primary and plain color; "light" is also asked as not dark and as tinted text.
 */
public interface Theme extends AppTheme, ThemeValues {

    boolean isLightTheme();

    int getThemeColor();

    int getTextColor();

    int getSecondaryTextColor();

    int getBackgroundColor();

    int getDialogBackgroundColor();

    int getStatusBarColor();

    Drawable getDialogBackground();

    Drawable getPopupBackground();

    default boolean isLight() {
        return isLightTheme();
    }

    default boolean isDark() {
        return !isLightTheme();
    }

    default boolean isDarkTheme() {
        return !isLightTheme();
    }

    /**
     * Light themes tint list text with the theme colors; dark themes use white text.
     */
    default boolean isTextTinted() {
        return isLightTheme();
    }

    default int getAccentColor() {
        return getThemeColor();
    }

    default int getPrimaryColor() {
        return getThemeColor();
    }

    default int getColor() {
        return getThemeColor();
    }

    default int getContentColor() {
        return getTextColor();
    }

    default int getTitleColor() {
        return getTextColor();
    }

    default int getButtonColor() {
        return getTextColor();
    }

    default int getSecondaryColor() {
        return getSecondaryTextColor();
    }
}
