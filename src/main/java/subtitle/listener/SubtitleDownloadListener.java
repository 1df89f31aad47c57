/*
 * Receives subtitle results for a request: one method delivers a list of search results, and the
 * other delivers one chosen entry with its file path string.
 */
package subtitle.listener;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

public interface SubtitleDownloadListener
{
    void onSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> list);

    /**
     * This passes the request and the entry together, so a listener can match the path to its
     * search.
     */
    void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo info, String subtitlePath);
}
