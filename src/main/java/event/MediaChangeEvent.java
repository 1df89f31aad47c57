package event;

/**
 * Media changed.
 */
public class MediaChangeEvent {
}
