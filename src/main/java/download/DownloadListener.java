package download;

/**
 * Hears the bytes of a download as they arrive (see HttpDownloader for how the sizes are given).
 */
public interface DownloadListener {
    void onProgress(String url, long size, long total);
}
