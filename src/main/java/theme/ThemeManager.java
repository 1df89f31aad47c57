package theme;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.theme.model.ThemeBackgroundSet;

/**
 * Holds the app's theme set and the theme in use, and tells registered listeners when another
 * theme is set.
 */
public class ThemeManager {
    private static volatile ThemeManager instance;

    private final List<ThemeListener> listeners = new ArrayList<>();
    private ThemeBackgroundSet themeSet;
    private Theme currentTheme;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the set and starts with the theme its saved mode chooses, or with the day theme when
     * restoreSaved is false.
     */
    public void init(ThemeBackgroundSet themeSet, boolean restoreSaved) {
        this.themeSet = themeSet;
        this.currentTheme = restoreSaved ? themeSet.getSavedTheme() : themeSet.getDayTheme();
    }

    public ThemeBackgroundSet getThemeSet() {
        return themeSet;
    }

    public Theme getTheme() {
        return currentTheme;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    public int getThemeColor() {
        return currentTheme.getThemeColor();
    }

    /**
     * Setting the theme already in use changes nothing and tells no one.
     */
    public void setTheme(Theme theme) {
        if (theme == currentTheme) {
            return;
        }
        currentTheme = theme;
        List<ThemeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (ThemeListener listener : copy) {
            listener.onThemeChanged(theme);
        }
    }

    public void registerListener(ThemeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(ThemeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Offers the view and each of its descendants that carries a tag to the handler, with the
     * current theme.
     */
    public void applyTheme(View view, Themeable themeable) {
        Object tag = view.getTag();
        if (tag != null) {
            themeable.applyThemeTag(currentTheme, tag, view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), themeable);
            }
        }
    }
}
