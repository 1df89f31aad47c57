package setup;

import android.content.Context;

import java.io.File;

import config.EditorOptions;
import download.ResourcePaths;

/**
 * Sets the photo editor up at start: keeps its options and makes the folder its downloaded
 * resources are kept in.
 */
public class EditorInitializer {
    private static EditorOptions options;

    public static void init(Context context, EditorOptions editorOptions) {
        options = editorOptions;
        new File(ResourcePaths.localDir).mkdirs();
    }

    public static EditorOptions getOptions() {
        return options;
    }
}
