package theme;

/**
 * Whether a theme is light, and its text color.
 */
public interface AppTheme {
    boolean isLightTheme();

    int getTextColor();
}
