package event;

/**
 * The slide (reading order) mode changed.
 */
public class SlideModeChangeEvent {
}
