package adunit;

/**
 * Stand-in for the ad SDK's native-ad listener (not here): told when a full-screen native ad page
 * opens and closes.
 */
public interface NativeAdListener {
    void onAdOpened();

    void onAdClosed();
}
