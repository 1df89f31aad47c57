package app.slideshow;

import app.resources.R;

/**
 * Names of the slideshow's play orders and picture changes, indexed by the values kept in
 * SlideshowSettings.
 */
public final class SlideshowOptions {

    public static final int[] MODE_NAMES = {
            R.string.slide_mode_once,
            R.string.slide_mode_reverse,
            R.string.slide_mode_loop,
            R.string.slide_mode_shuffle
    };

    public static final int[] ANIMATION_NAMES = {
            R.string.slide_anim_fade,
            R.string.slide_anim_slide,
            R.string.slide_anim_zoom,
            R.string.slide_anim_rotate,
            R.string.slide_anim_flip,
            R.string.slide_anim_random
    };

    private SlideshowOptions() {
    }
}
