/*
 * Holds the single official-ads flag that RequestConfigTask parses; it defaults to false until
 * set.
 */
package app.adconfig;

public class AdConfig {

    private boolean officialAdsEnabled;

    public boolean getOfficialAdsEnabled() {
        return officialAdsEnabled;
    }

    public void setOfficialAdsEnabled(boolean officialAdsEnabled) {
        this.officialAdsEnabled = officialAdsEnabled;
    }
}
