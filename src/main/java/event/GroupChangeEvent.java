package event;

/**
 * Groups changed.
 */
public class GroupChangeEvent {
}
