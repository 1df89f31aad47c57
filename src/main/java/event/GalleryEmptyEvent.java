package event;

/**
 * The preview list became empty.
 */
public class GalleryEmptyEvent {
}
