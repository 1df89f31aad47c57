package event;

/**
 * Data changed; lists reload.
 */
public class DataChangeEvent2 {
}
