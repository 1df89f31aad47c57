/*
 * Holds whether the player is playing, set once; of and create build the same event.
 */
package event;

/**
 * The player started or stopped playing.
 */
public class MediaPlayStateEvent {
    private final boolean playing;

    private MediaPlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static MediaPlayStateEvent of(boolean playing) {
        return new MediaPlayStateEvent(playing);
    }

    public static MediaPlayStateEvent create(boolean playing) {
        return new MediaPlayStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
