package event;

/**
 * The player switched to another video.
 */
public class VideoChangedEvent {
}
