package event;

/**
 * The location display option changed.
 */
public class HideLocationEvent {
}
