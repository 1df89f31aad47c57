package video;

/**
 * What the video player is doing and where it shows the picture. One instance, kept by
 * player.PlaybackController, which hands it out as its player state, playback info and display
 * info.
 */
public class PlayerState {
    /**
     * No screen shows the video (nothing played yet, or the picture is gone with the screen).
     */
    public static final int MODE_NONE = 0;
    /**
     * The full-screen player (VideoPlayActivity) shows the video.
     */
    public static final int MODE_FULL_SCREEN = 1;
    /**
     * The floating window (VideoFloatingView) shows the video.
     */
    public static final int MODE_FLOATING = 2;

    private static final PlayerState INSTANCE = new PlayerState();

    private volatile int mode = MODE_NONE;
    private volatile boolean playing;

    private PlayerState() {
    }

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return mode;
    }

    public int getPlayMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
