package download;

import util.CancelSignal;

/**
 * Fetches one request's file. Returns 0 done, 1 failed, 2 served by the fallback, 3 cancelled.
 */
public interface Downloader {
    int download(DownloadRequest request, CancelSignal signal, DownloadListener listener);
}
