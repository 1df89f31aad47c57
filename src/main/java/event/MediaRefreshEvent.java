package event;

/**
 * Albums or media changed; media lists reload.
 */
public class MediaRefreshEvent {
}
