package animation;

import android.view.animation.Interpolator;

/**
 * The pace of a spreading ring: fast at first, slowing as it reaches its full size. Input past
 * the ends is held at 0 or 1.
 */
public class WaveInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = Math.max(0f, Math.min(1f, input));
        float rest = 1f - t;
        return 1f - rest * rest * rest;
    }
}
