/*
 * Wraps another Downloader with a check through FallbackSource, keyed by mode and key. When
 * FallbackSource is enabled it decides first: 2 is returned as is, 1 lets the wrapped download
 * run, and anything else fails with 1 without downloading. When it is disabled, the wrapped
 * download runs first, and only its result 1 is replaced by 2 if the fetch then returns 2.
 */
package download;

import fallback.FallbackSource;
import util.CancelSignal;

class FallbackDownloader implements Downloader {
    private final Downloader downloader;
    private final int mode;
    private final String key;

    public FallbackDownloader(Downloader downloader, int mode, String key) {
        this.downloader = downloader;
        this.mode = mode;
        this.key = key;
    }

    @Override
    public int download(DownloadRequest request, CancelSignal signal, DownloadListener listener) {
        // 开启了功能
        if (FallbackSource.isEnabled()) {
            int result = FallbackSource.fetch(mode, key);
            if (result == 2) {
                return 2;
            } else if (result == 1) {
                return downloader.download(request, signal, listener);
            } else {
                return 1;
            }
        } else {
            int result = downloader.download(request, signal, listener);
            if (result == 1) {
                if (FallbackSource.fetch(mode, key) == 2) {
                    return 2;
                }
            }
            return result;
        }
    }
}
