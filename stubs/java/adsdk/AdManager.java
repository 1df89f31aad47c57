package adsdk;

import adunit.BaseAd;

/**
 * Stand-in for the entry point of the maker's ad SDK (which serves AdMob ads); the SDK and AdMob are
 * not here. It loads no ad: its pool never holds one, so the pages that wait for an ad go on without.
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final AdPool adPool = new AdPool();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdPool getAdPool() {
        return adPool;
    }

    /**
     * The ads loaded so far, by ad type and placement.
     */
    public static final class AdPool {

        /**
         * The loaded ad of that type for that placement; with no ad loaded, none.
         */
        public BaseAd getAd(String type, String placement) {
            return null;
        }
    }
}
