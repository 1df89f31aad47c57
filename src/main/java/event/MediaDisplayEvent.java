package event;

import video.PlayerState;

/**
 * The screen that shows the playing video changed (full screen, floating window or none).
 */
public class MediaDisplayEvent {
    private final PlayerState displayInfo;

    public MediaDisplayEvent(PlayerState displayInfo) {
        this.displayInfo = displayInfo;
    }

    public PlayerState getDisplayInfo() {
        return displayInfo;
    }
}
