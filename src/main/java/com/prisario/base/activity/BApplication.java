package com.prisario.base.activity;

import android.app.Application;

import com.lb.library.ActivityStack;
import com.lb.library.AppLifecycle;
import com.lb.library.ContextHolder;

/**
 * Application base: runs {@link #initialize(Application)} once per process. When the process runs
 * another Application class, the first {@link BActivity} runs its own init hook instead, so the
 * work still happens once.
 */
public class BApplication extends Application implements AppLifecycle.AppInitializer {

    /**
     * The application whose start-up work has run. A process has one application, so this runs the
     * work once per process.
     */
    private static Application initializedApp;

    /**
     * True for the first caller with this application, false for every later one.
     */
    static synchronized boolean claimInitialization(Application application) {
        if (initializedApp == application) {
            return false;
        }
        initializedApp = application;
        return true;
    }

    /**
     * The library's own start-up: the context holder and the activity trackers.
     */
    static void initLibrary(Application application) {
        ContextHolder.getInstance().init(application);
        ActivityStack.getInstance().init(application);
        AppLifecycle.getInstance().init(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (claimInitialization(this)) {
            initialize(this);
        }
    }

    /**
     * Start-up work of the process. Subclasses call super first, so the library is ready for them.
     */
    @Override
    public void initialize(Application application) {
        initLibrary(application);
    }
}
