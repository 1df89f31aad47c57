package download;

/**
 * One file to fetch: its URL, where it ends up and the temporary file it is written to first.
 * Mode 0 resumes from the temporary file, 1 starts it anew, 2 downloads even when the target
 * is already there.
 */
public class DownloadRequest {
    private final String url;
    private final String targetPath;
    private int mode;
    private int retries;
    private long delay;

    public DownloadRequest(String url, String targetPath) {
        this.url = url;
        this.targetPath = targetPath;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTempPath() {
        return targetPath + ".tmp";
    }

    public int getMode() {
        return mode;
    }

    public DownloadRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getRetries() {
        return retries;
    }

    public DownloadRequest setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    /**
     * Pause after each chunk, in test mode only.
     */
    public long getDelay() {
        return delay;
    }

    public DownloadRequest setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Called right before each attempt: makes the folder of the target.
     */
    public void prepare() {
        java.io.File parent = new java.io.File(targetPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /**
     * Whether the URL is one of the editor's resource server, whose host test mode reports.
     */
    public boolean needsCdnCheck() {
        return url != null && url.startsWith(ResourcePaths.baseUrl);
    }
}
