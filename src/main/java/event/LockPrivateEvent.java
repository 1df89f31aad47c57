package event;

/**
 * The privacy area is locked again.
 */
public class LockPrivateEvent {
}
