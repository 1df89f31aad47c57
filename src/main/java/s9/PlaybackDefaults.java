package s9;

/**
 * Play modes of the video player's playlist (stored in AppSettings.getPlayMode): 0 in order,
 * 1 repeat the current video, 2 shuffle.
 */
public final class PlaybackDefaults {
    public static final int PLAY_MODE_ORDER = 0;
    public static final int PLAY_MODE_REPEAT_ONE = 1;
    public static final int PLAY_MODE_SHUFFLE = 2;

    private PlaybackDefaults() {
    }

    /**
     * The mode the context menu's "shuffle" entry switches to.
     */
    public static int getPlayMode() {
        return PLAY_MODE_SHUFFLE;
    }
}
