package event;

/**
 * The collapsing header of the main screen moved to offset.
 */
public class HeaderOffsetEvent {
    private final int offset;

    public HeaderOffsetEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
