package event;

/**
 * The date view type changed.
 */
public class DateViewChangeEvent {
}
