package event;

/**
 * Private data was updated; the private grids reload.
 */
public class DataUpdateEvent {
}
