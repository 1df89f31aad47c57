package event;

/**
 * Media data changed (for example a rotation stored as metadata).
 */
public class DataChangeEvent {
}
