package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of this process that are created and not yet destroyed, oldest first. An activity
 * that comes back to the front moves to the top.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private Application registeredWith;
    private boolean initialized;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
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
                activities.clear();
                initialized = false;
            }
            registeredWith = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * A process-wide flag for set-up that the first screen does once.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * The most recently created or resumed activity that is still alive, or null.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * Finishes every activity still alive, the top one first.
     */
    public void finishAll() {
        List<Activity> list = getActivities();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
