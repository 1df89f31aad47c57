package event;

/**
 * The grid size changed.
 */
public class GridColumnsChangeEvent {
}
