package event;

/**
 * The slideshow duration changed.
 */
public class DurationChangedEvent {
}
