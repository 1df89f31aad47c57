package download;

import app.network.UrlHelper;
import util.FileUtils;

/**
 * The editor's resource server (item URLs are relative to baseUrl) and the folder its downloads
 * are kept in, where the editor reads them: localDir + "/Background/<group>", "/Sticker/<group>".
 */
public final class ResourcePaths {
    public static String baseUrl = UrlHelper.getBaseUrl(false);
    public static String localDir = FileUtils.getRootPath() + "resource";

    private ResourcePaths() {
    }
}
