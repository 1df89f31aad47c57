package event;

/**
 * The location option changed.
 */
public class LocationChangedEvent {

    public static LocationChangedEvent create() {
        return new LocationChangedEvent();
    }
}
