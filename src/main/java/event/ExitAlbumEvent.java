package event;

/**
 * The open album should be left.
 */
public class ExitAlbumEvent {
}
