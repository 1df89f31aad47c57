package download;

/**
 * Makes the downloader a task uses.
 */
public interface DownloaderFactory {
    Downloader create();
}
