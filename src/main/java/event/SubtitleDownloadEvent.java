package event;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * A subtitle was downloaded for the current video: the request, the subtitle found and the path
 * of the downloaded file.
 */
public class SubtitleDownloadEvent {
    public final SubtitleRequest request;
    public final SubtitleInfo info;
    public final String path;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }
}
