package theme;

/**
 * The text color of a theme.
 */
public interface ThemeValues {
    int getTextColor();
}
