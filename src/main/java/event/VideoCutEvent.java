package event;

/**
 * A cut video was saved.
 */
public class VideoCutEvent {
}
