package progress;

/**
 * Whether a subtitle search or download is in progress: the downloader shows it when it starts
 * one, the progress dialog hides it when the answer came.
 */
public final class SubtitleDownloadManager {

    private static volatile boolean showing;

    private SubtitleDownloadManager() {
    }

    public static void showProgress() {
        showing = true;
    }

    public static void hideProgress() {
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }
}
