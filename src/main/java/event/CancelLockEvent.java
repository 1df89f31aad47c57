package event;

/**
 * The privacy session was cancelled; privacy screens close.
 */
public class CancelLockEvent {
}
