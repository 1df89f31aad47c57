package event;

/**
 * The number of items a list needs loaded before it can restore its scroll position.
 */
public class ScrollPositionEvent {
    private final int count;

    public ScrollPositionEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
