/*
 * Each call to bindSubtitle stores its path in latestSource and clears the view right away, then
 * queues the work on one worker thread. There, load reads the file as UTF-8, parse turns it into
 * cues using toMillis for the times, and the cues are wrapped with the video's offset in a
 * Subtitle. A finished load is posted only if its path still equals latestSource.
 */
package subtitles;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.SubtitleLoadResultEvent;
import util.Logger;

/**
 * Loads the subtitle file kept for a video (SubRip or WebVTT) on a worker thread and posts it as a
 * SubtitleLoadResultEvent. Only the result of the latest request is posted.
 */
public final class AlbumMigrator {

    private static final String TAG = "SubtitleLoader";
    /**
     * Groups 1 to 4 are the start's hours, minutes, seconds and fraction, and groups 5 to 8 are
     * the end's. The hours may be absent, and a comma or a dot before the fraction is accepted, so
     * both SubRip and WebVTT time lines match.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})");
    /**
     * Strips markup tags such as <i> and braced blocks that begin with a backslash, so only plain
     * text reaches the cue.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>|\\{\\\\[^}]*\\}");
    /**
     * With a single thread, loads run one at a time in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is written on the caller's thread and read on the worker thread.
     */
    private static volatile String latestSource;

    private AlbumMigrator() {
    }

    /**
     * Clears the view at once, then shows the video's subtitle when it has one.
     */
    public static void bindSubtitle(ImageEntity entity, SubtitleView view) {
        String source = entity == null ? null : entity.getSubtitlePath();
        // This is set before the empty check, so binding a video with no subtitle also stops a
        // pending load for an earlier video from posting.
        latestSource = source;
        view.setSubtitle(null, null);
        if (TextUtils.isEmpty(source)) {
            return;
        }
        int offset = entity.getSubtitleOffset();
        executor.execute(() -> {
            Subtitle subtitle = load(source, offset);
            // A null result (the file is missing or could not be read) posts nothing. A load whose
            // path is no longer the latest is dropped.
            if (subtitle != null && source.equals(latestSource)) {
                EventBus.getDefault().post(new SubtitleLoadResultEvent(subtitle, source));
            }
        });
    }

    static Subtitle load(String path, int offsetMs) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return new Subtitle(parse(reader), offsetMs);
        } catch (IOException e) {
            Logger.d(TAG, e);
            return null;
        }
    }

    /**
     * A cue is a time line followed by its text lines up to a blank line; numbers and headers
     * between cues are skipped.
     */
    static List<Subtitle.Cue> parse(BufferedReader reader) throws IOException {
        List<Subtitle.Cue> cues = new ArrayList<>();
        String line;
        int start = -1;
        int end = -1;
        StringBuilder text = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Removing the byte-order mark and trimming lets the first time line match and makes
            // whitespace-only lines count as blank.
            line = line.replace("\uFEFF", "").trim();
            Matcher matcher = TIME_LINE.matcher(line);
            // find rather than matches accepts text after the end time. The previous cue is saved
            // first, so a cue not followed by a blank line is still kept.
            if (matcher.find()) {
                addCue(cues, start, end, text);
                start = toMillis(matcher, 1);
                end = toMillis(matcher, 5);
                text.setLength(0);
            } else if (line.isEmpty()) {
                addCue(cues, start, end, text);
                start = -1;
                text.setLength(0);
            } else if (start >= 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(TAG_PATTERN.matcher(line).replaceAll(""));
            }
        }
        // Saves the last cue when the file does not end with a blank line.
        addCue(cues, start, end, text);
        return cues;
    }

    private static void addCue(List<Subtitle.Cue> cues, int start, int end, StringBuilder text) {
        if (start >= 0 && text.length() > 0) {
            cues.add(new Subtitle.Cue(start, end, text.toString()));
        }
    }

    private static int toMillis(Matcher matcher, int group) {
        String fraction = matcher.group(group + 3);
        // "5" after the separator means 500 ms, "05" 50 ms.
        while (fraction.length() < 3) {
            fraction += "0";
        }
        // Missing hours count as 0. For example, "01:02,5" gives ((0*60+1)*60+2)*1000+500 = 62500
        // ms.
        return (((matcher.group(group) == null ? 0 : Integer.parseInt(matcher.group(group))) * 60
                + Integer.parseInt(matcher.group(group + 1))) * 60
                + Integer.parseInt(matcher.group(group + 2))) * 1000 + Integer.parseInt(fraction);
    }
}
