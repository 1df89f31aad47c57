/*
 * Keeps the context passed at construction and returns that same instance each time the editor
 * asks for one.
 */
package app.gallery;

import android.content.Context;

import config.EditorConfig;

/**
 * Gives the photo editor the application context.
 */
public class EditorContextProvider implements EditorConfig.ContextProvider {
    private final Context context;

    public EditorContextProvider(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
