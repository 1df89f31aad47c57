package display;

import android.view.Surface;

/**
 * The output the player draws video frames into; empty means no picture (sound only).
 */
public class TrackInfo {
    private final Surface surface;

    private TrackInfo(Surface surface) {
        this.surface = surface;
    }

    public static TrackInfo empty() {
        return new TrackInfo(null);
    }

    public static TrackInfo ofSurface(Surface surface) {
        return new TrackInfo(surface);
    }

    public Surface getSurface() {
        return surface;
    }
}
