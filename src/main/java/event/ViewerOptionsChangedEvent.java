package event;

/**
 * The zoom or animation option changed.
 */
public class ViewerOptionsChangedEvent {

    public static ViewerOptionsChangedEvent create() {
        return new ViewerOptionsChangedEvent();
    }
}
