package event;

/**
 * The grid column count changed.
 */
public class ColumnsChangeEvent {
}
