package app.slideshow;

import app.common.AppSettings;
import app.common.GalleryConfig;

/**
 * The slideshow's settings: how long each picture stays (seconds), the order it plays in and how
 * the pictures change. They are kept in AppSettings.
 */
public class SlideshowSettings {

    public static final int MODE_ONCE = 0;
    public static final int MODE_REVERSE = 1;
    public static final int MODE_LOOP = 2;
    public static final int MODE_SHUFFLE = 3;

    public static final int ANIM_FADE = 0;
    public static final int ANIM_SLIDE = 1;
    public static final int ANIM_ZOOM = 2;
    public static final int ANIM_ROTATE = 3;
    public static final int ANIM_FLIP = 4;
    public static final int ANIM_RANDOM = 5;

    private static final SlideshowSettings INSTANCE = new SlideshowSettings();

    public static SlideshowSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Seconds each picture is shown; an unreadable stored value gives the default of 3.
     */
    public int getSlideDuration() {
        try {
            int seconds = Integer.parseInt(AppSettings.getInstance().getSlideTime().trim());
            return seconds > 0 ? seconds : 3;
        } catch (RuntimeException e) {
            return 3;
        }
    }

    public void setSlideDuration(int seconds) {
        // The same stored value the start-up copies into GalleryConfig.slideTimeSeconds.
        GalleryConfig.slideTimeSeconds = seconds;
        AppSettings.getInstance().setSlideTime(seconds);
    }

    public int getSlideMode() {
        return AppSettings.getInstance().getSlideMode();
    }

    public int getAnimationType() {
        return AppSettings.getInstance().getSlideAnimType();
    }

    public boolean isExcludeVideo() {
        return AppSettings.getInstance().isSlideExcludeVideo();
    }

    public boolean isExcludeGif() {
        return AppSettings.getInstance().isSlideExcludeGif();
    }
}
