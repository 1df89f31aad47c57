package event;

/**
 * The preview should reload its pages.
 */
public class PreviewReloadEvent {
}
