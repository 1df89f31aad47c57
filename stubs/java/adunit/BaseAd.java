package adunit;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's loaded ad (not here); the stand-in SDK never loads one.
 */
public abstract class BaseAd {

    public abstract void show(Activity activity);
}
