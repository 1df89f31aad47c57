package ads;

/**
 * Stand-in for the ad SDK class whose nested AdCallback is the callback of an ad request or show
 * (the SDK is not here). Only named as a type.
 */
public final class AlbumMigrator {

    private AlbumMigrator() {
    }

    public interface AdCallback {
    }
}
