package app.common;

import app.prefs.BasePrefs;

/**
 * Holds the security level (which lock password is in use: 1 = slot A, 0 = slot B) in
 * "config_sp". SecuritySettings reads and writes it and mirrors it into ViewConfig.
 */
public class ConfigStore extends BasePrefs {
    private static volatile ConfigStore instance;

    private ConfigStore() {
        super("config_sp");
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    public int getSecurityLevel() {
        return getInt("key_security_level", 1);
    }

    public void setSecurityLevel(int level) {
        putInt("key_security_level", level);
    }
}
