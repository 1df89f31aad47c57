package app.gallery;

import plugin.PluginConfig;

/**
 * The gallery's handler for the editor's plugin main screen.
 */
public class PluginMainHandler implements PluginConfig.MainHandler {
}
