/*
 * Tells the editors where each of their resource files lives. Plain resources get a ResourcePath
 * built from the asset-relative name alone. Downloadable ones, the methods taking isDebug, also
 * get a local path under rootPath, a URL under baseUrl and the same trio for a separate version
 * file. These are passed in the order name, path, url, version name, version path, version URL.
 * With isDebug true, both prefixes switch to their test variants.
 */
package app.gallery;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;
import app.network.UrlHelper;
import util.FileUtils;

public class GalleryResourceProvider implements ResourceProvider {
    /**
     * Plain entries carry only the name, with no local path, download URL or version file.
     */
    @Override public ResourcePath cutoutBackground() {
        return new ResourcePath("galleryprivate/cutout_bg.xml");
    }


    @Override public ResourcePath localSticker() {
        return new ResourcePath("galleryprivate/local_sticker_new.json");
    }

    @Override public ResourcePath colors() {
        return new ResourcePath("galleryprivate/colors.xml");
    }

    @Override public ResourcePath collage() {
        return new ResourcePath("galleryprivate/collage.json");
    }

    @Override public ResourcePath freestyle() {
        return new ResourcePath("galleryprivate/freestyle.json");
    }

    @Override public ResourcePath mosaic() {
        return new ResourcePath("galleryprivate/mosaic.xml");
    }

    /**
     * For example, with root path R and base URL U, the local file is R +
     * galleryprivate/frame_editor.json and the download is U + galleryprivate/frame_editor.json;
     * with isDebug the local file becomes R + test/galleryprivate/frame_editor.json.
     */
    @Override public ResourcePath frameEditor(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/frame_editor.json";
        String url = baseUrl(isDebug) + "galleryprivate/frame_editor.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/frame_version_editor.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/frame_version_editor.json";
        return new ResourcePath("galleryprivate/frame_editor.json", path, url,
                "galleryprivate/frame_version_editor.json", versionPath, versionUrl);
    }

    /**
     * Same six-part layout as frameEditor, for the bg_editor files.
     */
    @Override public ResourcePath backgroundEditor(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/bg_editor.json";
        String url = baseUrl(isDebug) + "galleryprivate/bg_editor.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/bg_version_editor.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/bg_version_editor.json";
        return new ResourcePath("galleryprivate/bg_editor.json", path, url,
                "galleryprivate/bg_version_editor.json", versionPath, versionUrl);
    }

    /**
     * Same six-part layout, for the template_new_editor files.
     */
    @Override public ResourcePath templateNewEditor(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/template_new_editor.json";
        String url = baseUrl(isDebug) + "galleryprivate/template_new_editor.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/template_new_version_editor.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/template_new_version_editor.json";
        return new ResourcePath("galleryprivate/template_new_editor.json", path, url,
                "galleryprivate/template_new_version_editor.json", versionPath, versionUrl);
    }

    @Override public ResourcePath mirror() {
        return new ResourcePath("galleryprivate/mirror.xml");
    }

    /**
     * Same six-part layout, but the version file is decorate_version.json rather than the
     * *_version_editor.json pattern the other editors follow, so copy names with care.
     */
    @Override public ResourcePath decorate(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/decorate.json";
        String url = baseUrl(isDebug) + "galleryprivate/decorate.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/decorate_version.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/decorate_version.json";
        return new ResourcePath("galleryprivate/decorate.json", path, url,
                "galleryprivate/decorate_version.json", versionPath, versionUrl);
    }

    /**
     * Same six-part layout, for the font_editor files.
     */
    @Override public ResourcePath fontEditor(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/font_editor.json";
        String url = baseUrl(isDebug) + "galleryprivate/font_editor.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/font_version_editor.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/font_version_editor.json";
        return new ResourcePath("galleryprivate/font_editor.json", path, url,
                "galleryprivate/font_version_editor.json", versionPath, versionUrl);
    }

    @Override public ResourcePath draw() {
        return new ResourcePath("galleryprivate/draw.xml");
    }

    @Override public ResourcePath fitBorder() {
        return new ResourcePath("galleryprivate/fit_border.xml");
    }

    /**
     * Same six-part layout, for the sticker_editor files.
     */
    @Override public ResourcePath stickerEditor(boolean isDebug) {
        String path = rootPath(isDebug) + "galleryprivate/sticker_editor.json";
        String url = baseUrl(isDebug) + "galleryprivate/sticker_editor.json";
        String versionPath = rootPath(isDebug) + "galleryprivate/sticker_version_editor.json";
        String versionUrl = baseUrl(isDebug) + "galleryprivate/sticker_version_editor.json";
        return new ResourcePath("galleryprivate/sticker_editor.json", path, url,
                "galleryprivate/sticker_version_editor.json", versionPath, versionUrl);
    }

    /**
     * Overridable: every download URL and version URL built in this class gets its prefix here.
     */
    protected String baseUrl(boolean isDebug) {
        return UrlHelper.getBaseUrl(isDebug);
    }

    /**
     * Debug files go in a test/ folder under the root, so root R gives R + test/. The root must
     * end in a separator, since file names are appended to it directly.
     */
    protected String rootPath(boolean isDebug) {
        return isDebug ? FileUtils.getRootPath().concat("test/") : FileUtils.getRootPath();
    }
}
