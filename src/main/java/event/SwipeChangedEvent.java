package event;

/**
 * The swipe option changed.
 */
public class SwipeChangedEvent {

    public static SwipeChangedEvent create() {
        return new SwipeChangedEvent();
    }
}
