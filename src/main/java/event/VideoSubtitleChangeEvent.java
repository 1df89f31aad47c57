package event;

/**
 * The subtitle of the current video changed.
 */
public class VideoSubtitleChangeEvent {
}
