package m9;

import theme.Theme;

/**
 * A theme that knows its day and night variants.
 */
public interface ThemeSet {
    Theme dark();

    Theme light();
}
