package event;

/**
 * The fast-forward step changed.
 */
public class FastForwardEvent {
}
