package event;

/**
 * The sort order changed.
 */
public class SortChangeEvent {
}
