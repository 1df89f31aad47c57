package app.adconfig;

import app.prefs.BasePrefs;

/**
 * Where the ad-config request goes: the address of the ad-config server, kept in "ad_config_sp".
 * Until one is set it is a server on this machine.
 */
public class AdConfigSettings extends BasePrefs {

    private static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:8080/adv/config.json";

    private static volatile AdConfigSettings instance;

    private AdConfigSettings() {
        super("ad_config_sp");
    }

    public static AdConfigSettings getInstance() {
        if (instance == null) {
            synchronized (AdConfigSettings.class) {
                if (instance == null) {
                    instance = new AdConfigSettings();
                }
            }
        }
        return instance;
    }

    public String getConfigUrl() {
        return getString("key_config_url", DEFAULT_CONFIG_URL);
    }

    /**
     * null goes back to the server on this machine.
     */
    public void setConfigUrl(String url) {
        putString("key_config_url", url);
    }
}
