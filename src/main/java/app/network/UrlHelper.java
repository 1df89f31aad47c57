package app.network;

/**
 * Where the editor's resource server is. The address is a setting: the system property
 * "resource.server.url", which defaults to a server on this machine. Debug builds read the
 * "test/" folder of the same server.
 */
public final class UrlHelper {
    public static final String SERVER_SETTING = "resource.server.url";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";

    private UrlHelper() {
    }

    public static String getBaseUrl(boolean isDebug) {
        String server = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        return isDebug ? server + "test/" : server;
    }
}
