package app.editor;

/**
 * Where one of the editor's resource lists lives: its name inside the app's bundled files and,
 * for lists kept on the resource server, the local copy and the URL of the list and of its
 * version file.
 */
public class ResourcePath {
    private final String name;
    private final String path;
    private final String url;
    private final String versionName;
    private final String versionPath;
    private final String versionUrl;

    public ResourcePath(String name) {
        this(name, null, null, null, null, null);
    }

    public ResourcePath(String name, String path, String url, String versionName, String versionPath, String versionUrl) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.versionName = versionName;
        this.versionPath = versionPath;
        this.versionUrl = versionUrl;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionPath() {
        return versionPath;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
}
