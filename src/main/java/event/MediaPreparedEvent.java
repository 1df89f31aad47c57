/*
 * Holds whether the player is preparing, set once; of and create are two names for the same
 * factory.
 */
package event;

/**
 * The player began or finished preparing the current video.
 */
public class MediaPreparedEvent {
    private final boolean preparing;

    private MediaPreparedEvent(boolean preparing) {
        this.preparing = preparing;
    }

    public static MediaPreparedEvent of(boolean preparing) {
        return new MediaPreparedEvent(preparing);
    }

    public static MediaPreparedEvent create(boolean preparing) {
        return new MediaPreparedEvent(preparing);
    }

    public boolean isPreparing() {
        return preparing;
    }
}
