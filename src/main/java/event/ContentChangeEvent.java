package event;

/**
 * Page content changed; the page reloads.
 */
public class ContentChangeEvent {
}
