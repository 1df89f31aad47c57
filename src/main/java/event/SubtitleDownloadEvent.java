package event;

/**
 * A subtitle was downloaded for the current video.
 */
public class SubtitleDownloadEvent {
}
