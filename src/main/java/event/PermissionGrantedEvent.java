package event;

/**
 * Media access was granted.
 */
public class PermissionGrantedEvent {
}
