package event;

/**
 * The recovery e-mail was saved.
 */
public class LockEvent {
}
