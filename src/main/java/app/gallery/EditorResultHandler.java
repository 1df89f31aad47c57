package app.gallery;

import config.EditorConfig;

/**
 * The gallery's handler for the photo editor's results.
 */
public class EditorResultHandler implements EditorConfig.ResultHandler {
}
