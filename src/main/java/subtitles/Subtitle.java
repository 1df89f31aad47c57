package subtitles;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one subtitle file, with their times in milliseconds, and the offset the user set
 * for the video (added to every line's times).
 */
public class Subtitle {

    public static class Cue {
        public final int startMs;
        public final int endMs;
        public final String text;

        public Cue(int startMs, int endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    private final List<Cue> cues = new ArrayList<>();
    private final int offsetMs;

    public Subtitle(List<Cue> cues, int offsetMs) {
        this.cues.addAll(cues);
        this.offsetMs = offsetMs;
    }

    /**
     * The text shown at the play position, the lines of overlapping cues joined; null when none.
     */
    public String getText(int positionMs) {
        int time = positionMs - offsetMs;
        StringBuilder builder = null;
        for (Cue cue : cues) {
            if (time >= cue.startMs && time < cue.endMs) {
                if (builder == null) {
                    builder = new StringBuilder(cue.text);
                } else {
                    builder.append('\n').append(cue.text);
                }
            }
        }
        return builder == null ? null : builder.toString();
    }
}
