package app.gallery;

import config.EditorConfig;

/**
 * The gallery's navigator for the photo editor.
 */
public class EditorNavigator implements EditorConfig.Navigator {
}
