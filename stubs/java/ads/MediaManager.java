package ads;

/**
 * Stand-in for the ad SDK's manager that the ad-config request hands to its callback (the SDK is not
 * here). It holds one AdInfo and loads no ad.
 */
public final class MediaManager {

    private static final MediaManager INSTANCE = new MediaManager();

    private final AdInfo adInfo = new AdInfo();

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        return INSTANCE;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
