package app.gallery;

import plugin.PluginConfig;

/**
 * The gallery's handler for the editor's plugin detail screen.
 */
public class PluginDetailHandler implements PluginConfig.DetailHandler {
}
