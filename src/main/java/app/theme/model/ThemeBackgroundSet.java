package app.theme.model;

import skin.ThemeBackgroundProvider;

/**
 * The day and night themes of the app, and the one its saved theme mode chooses.
 */
public interface ThemeBackgroundSet {
    ThemeBackgroundProvider getDayTheme();

    ThemeBackgroundProvider getNightTheme();

    ThemeBackgroundProvider getSavedTheme();
}
