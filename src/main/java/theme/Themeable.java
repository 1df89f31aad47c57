package theme;

import android.view.View;

/**
 * Styles the tagged views of a layout for a theme; ThemeManager.applyTheme offers it every view
 * that carries a tag.
 */
public interface Themeable {
    /**
     * @return true when the tag was handled
     */
    boolean applyThemeTag(Theme theme, Object tag, View view);
}
