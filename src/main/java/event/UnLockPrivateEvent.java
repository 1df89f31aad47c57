package event;

/**
 * The privacy area was unlocked.
 */
public class UnLockPrivateEvent {
}
