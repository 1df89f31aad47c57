package com.prisario.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the older screens: the last main tab, and the unlock and safe-box settings,
 * which read as null until set.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getLastTab() {
        return preferences.getInt("last_tab", 0);
    }

    public void setLastTab(int tab) {
        preferences.edit().putInt("last_tab", tab).apply();
    }

    public String getUnlockSetting() {
        return preferences.getString("unlock_setting", null);
    }

    public String getSafeBoxSetting() {
        return preferences.getString("safe_box_setting", null);
    }
}
