/*
 * Factory that gives a new HttpDownloader on each create call.
 */
package download;

public class HttpDownloaderFactory implements DownloaderFactory {

    @Override
    public Downloader create() {
        return new HttpDownloader();
    }
}
