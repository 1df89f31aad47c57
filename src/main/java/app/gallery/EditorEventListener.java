package app.gallery;

import config.EditorConfig;

/**
 * The gallery's listener for the photo editor's events.
 */
public class EditorEventListener implements EditorConfig.EventListener {
}
