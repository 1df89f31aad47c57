package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ContextHolder;

/**
 * Typed reads and writes over one private SharedPreferences file, opened through the application
 * context held by ContextHolder. Writes are applied asynchronously; a read right after a write
 * already sees the new value.
 */
public class BasePrefs {
    private final String fileName;

    public BasePrefs(String fileName) {
        this.fileName = fileName;
    }

    private SharedPreferences getPreferences() {
        return ContextHolder.getInstance().getContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * A null value removes the key, so the getter's default applies again.
     */
    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
