package config;

/**
 * Tells the photo editor which of its ad kinds are turned off.
 */
public interface AdSwitch {
    boolean isBannerBlocked();

    boolean isNativeBlocked();

    boolean isInterstitialBlocked();
}
