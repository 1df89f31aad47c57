package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows whether the app is in the foreground (state 1: at least one activity started) or in the
 * background (state 0), and which activity was resumed last.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Work that runs once when the process starts.
     */
    public interface AppInitializer {
        void initialize(Application application);
    }

    /**
     * Hears every change between foreground (1) and background (0).
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final AppLifecycle INSTANCE = new AppLifecycle();

    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private Application registeredWith;
    private int startedCount;
    private WeakReference<Activity> current;

    private AppLifecycle() {
    }

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activities of the application. Further calls with the same application
     * change nothing; another application (a new process under a test runner) starts afresh.
     */
    public synchronized void init(Application application) {
        if (application != null && registeredWith != application) {
            if (registeredWith != null) {
                registeredWith.unregisterActivityLifecycleCallbacks(this);
                listeners.clear();
                startedCount = 0;
                current = null;
            }
            registeredWith = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addStateListener(StateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The activity resumed last, until it is destroyed; null before any.
     */
    public Activity getCurrent() {
        return current == null ? null : current.get();
    }

    private void notifyState(int state) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                notifyState(0);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getCurrent() == activity) {
            current = null;
        }
    }
}
