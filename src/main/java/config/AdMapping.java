package config;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ad unit the editor shows at each place: a default and per-place overrides.
 */
public class AdMapping {
    private String defaultAd;
    private final Map<String, String> ads = new HashMap<>();

    public AdMapping setDefaultAd(String defaultAd) {
        this.defaultAd = defaultAd;
        return this;
    }

    public AdMapping putAd(String place, String ad) {
        ads.put(place, ad);
        return this;
    }

    public String getAd(String place) {
        String ad = ads.get(place);
        return ad != null ? ad : defaultAd;
    }
}
