package settings;

import app.prefs.BasePrefs;

/**
 * The three-way sort order chosen in the settings screen (0, 1 or 2), kept in the app's
 * preferences file. Its labels are SortOrderLabels.LABELS, in the same order.
 */
public class SortSettings extends BasePrefs {
    private static volatile SortSettings instance;

    private SortSettings() {
        super("app_sp");
    }

    public static SortSettings getInstance() {
        if (instance == null) {
            synchronized (SortSettings.class) {
                if (instance == null) {
                    instance = new SortSettings();
                }
            }
        }
        return instance;
    }

    public int getSortOrder() {
        return getInt("key_sort_order", 0);
    }

    public void setSortOrder(int sortOrder) {
        putInt("key_sort_order", sortOrder);
    }
}
