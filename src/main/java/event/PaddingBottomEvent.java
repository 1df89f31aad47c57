package event;

/**
 * The bottom padding that lists must leave free (for example under a bottom bar) changed.
 */
public class PaddingBottomEvent {
    private final float paddingBottom;

    public PaddingBottomEvent(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getBottom() {
        return paddingBottom;
    }
}
