package event;

import subtitles.Subtitle;

/**
 * A video's subtitle was read: the subtitle and the path of its file.
 */
public class SubtitleLoadResultEvent {
    private final Subtitle subtitle;
    private final String source;

    public SubtitleLoadResultEvent(Subtitle subtitle, String source) {
        this.subtitle = subtitle;
        this.source = source;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    public String getSource() {
        return source;
    }
}
