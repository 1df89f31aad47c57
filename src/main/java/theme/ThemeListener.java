package theme;

/**
 * Told by ThemeManager when another theme is set.
 */
public interface ThemeListener {
    void onThemeChanged(Theme theme);
}
