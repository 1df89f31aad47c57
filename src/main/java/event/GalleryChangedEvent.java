package event;

/**
 * The privacy view-as setting changed; the privacy page is rebuilt.
 */
public class GalleryChangedEvent {
}
