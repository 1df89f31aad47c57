package event;

/**
 * Storage access was granted.
 */
public class StorageChangeEvent {
}
