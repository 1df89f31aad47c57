package event;

/**
 * Private albums or their contents changed.
 */
public class GroupRenamedEvent {
}
