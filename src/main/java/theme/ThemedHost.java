package theme;

/**
 * A window that lends its theme color to the themed view it holds.
 */
public interface ThemedHost {
    int getThemeColor();
}
