package request;

import app.adconfig.AdCallback;
import app.adconfig.AdConfigSettings;

/**
 * What the ad-config request needs: the config address (from the ad-config setting, read when the
 * params are made) and the callback told when official ads are on.
 */
public class RequestParams {

    private final String configKey;
    private final AdCallback callback;

    public RequestParams(AdCallback callback) {
        this.configKey = AdConfigSettings.getInstance().getConfigUrl();
        this.callback = callback;
    }

    public String getConfigKey() {
        return configKey;
    }

    public AdCallback getCallback() {
        return callback;
    }
}
