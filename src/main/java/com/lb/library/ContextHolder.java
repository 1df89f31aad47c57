package com.lb.library;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Filled at start-up by
 * {@link #init(Context)}.
 */
public class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    private volatile Application application;

    private ContextHolder() {
    }

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the application that the given context belongs to.
     */
    public void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                application = (Application) app;
            } else if (context instanceof Application) {
                application = (Application) context;
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }
}
