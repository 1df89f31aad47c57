package event;

/**
 * The preview should refresh its pages.
 */
public class PreviewRefreshEvent {
}
