package event;

/**
 * Albums changed; album lists reload.
 */
public class AlbumChangeEvent {
}
