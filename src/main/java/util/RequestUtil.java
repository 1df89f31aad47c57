package util;

import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Whether an answer of the subtitle downloader belongs to a request: the same request object.
 */
public final class RequestUtil {

    private RequestUtil() {
    }

    public static boolean isEqual(SubtitleRequest a, SubtitleRequest b) {
        return a == b;
    }
}
