package te;

import android.os.Build;

public final class FeatureUtil {

    private FeatureUtil() {
    }

    /**
     * MediaPlayer.setPlaybackParams, which changes the playback speed, exists from Android 6.
     */
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
