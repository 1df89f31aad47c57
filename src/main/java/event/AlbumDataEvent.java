package event;

/**
 * Private album data changed; the private album screen reloads.
 */
public class AlbumDataEvent {
}
