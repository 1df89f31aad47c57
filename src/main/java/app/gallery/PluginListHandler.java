package app.gallery;

import plugin.PluginConfig;

/**
 * The gallery's handler for the editor's plugin list screen.
 */
public class PluginListHandler implements PluginConfig.ListHandler {
}
