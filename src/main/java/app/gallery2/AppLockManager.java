package app.gallery2;

import android.app.Activity;
import android.os.SystemClock;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.lb.library.ActivityStack;

import app.common.ImageActions;

import app.gallery.ViewConfig;

import java.util.ArrayList;

/**
 * Holds the app-level privacy lock state and decides when LockActivity is shown.
 */
public abstract class AppLockManager {
    /**
     * All state is static and process-wide. Every callback does nothing until enable().
     */
    private static boolean enabled;
    private static int activityCount;
    private static boolean started;
    private static boolean wentBackground;
    private static boolean lockShowing;
    private static boolean pendingLock;
    private static long backgroundTimeMs;

    public static void reset() {
        enabled = false;
        activityCount = 0;
        started = false;
        wentBackground = false;
        lockShowing = false;
        pendingLock = false;
        backgroundTimeMs = 0L;
    }

    /**
     * Resets the lock state and finishes every BaseActivity that is not already finishing.
     */
    public static void finishActivities() {
        // After reset() enabled is false, so lifecycle calls are ignored until enable() runs
        // again.
        if (enabled) {
            reset();
            // Iterates a copy so finishing activities cannot change the list being walked.
            for (Activity activity : new ArrayList<>(ActivityStack.getInstance().getActivities())) {
                if (activity instanceof BaseActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    private static boolean isTimeoutExpired() {
        // elapsedRealtime is unaffected by wall-clock changes.
        long deltaMs = SystemClock.elapsedRealtime() - backgroundTimeMs;
        // The threshold is strictly over 500 ms when isNotModeThree() is true, otherwise over 60
        // s.
        if (ViewConfig.getInstance().isNotModeThree()) {
            return deltaMs > 500;
        }
        return deltaMs > 60_000;
    }

    /**
     * Call from an Activity's lifecycle. When a lock is pending, or the app was in the background
     * longer than the timeout, this attempts to show LockActivity on the most recent acceptable
     * foreground activity.
     */
    public static void onActivityResumed(Activity activity) {
        // The timeout is checked only after wentBackground, so the initial backgroundTimeMs of 0
        // cannot trigger a lock.
        if (enabled && !lockShowing && !activity.isFinishing()
                && (pendingLock || (wentBackground && isTimeoutExpired()))) {
            tryShowLock(activity);
        }
    }

    public static void onActivityStarted(Activity activity) {
        if (!enabled) {
            return;
        }
        activityCount++;
        started = true;
        if (pendingLock) {
            tryShowLock(activity);
        }
    }

    public static void onActivityStopped(Activity activity) {
        if (!enabled) {
            return;
        }
        // The clamp covers stops without a counted start, such as activities started before
        // enable().
        activityCount = Math.max(0, activityCount - 1);
        if (activityCount <= 0) {
            started = false;
            // Stops caused by configuration changes or while the lock is showing do not count as
            // going to background.
            if (!lockShowing && !activity.isChangingConfigurations()) {
                backgroundTimeMs = SystemClock.elapsedRealtime();
                wentBackground = true;
            }
        }
    }

    /**
     * Call when the app transitions to foreground.
     * If an activity is currently started, attempts to show the lock immediately.
     * Otherwise queues a pending lock for the next {@link #onActivityStarted} / {@link #onActivityResumed}.
     */
    public static void onAppForeground() {
        if (!enabled || lockShowing) {
            return;
        }
        if (!started) {
            pendingLock = true;
            return;
        }
        // No activity is given; tryShowLock falls back to the top of the stack.
        tryShowLock(null);
    }

    /**
     * Clears the showing, background and pending flags so the lock will not be re-shown until
     * the next background cycle.
     */
    public static void resetLockState() {
        lockShowing = false;
        wentBackground = false;
        pendingLock = false;
    }

    private static void showLockScreen(Activity activity) {
        // Without a privacy password nothing changes, so pendingLock stays set.
        if (!enabled || lockShowing || activity == null || activity.isFinishing() || !ImageActions.hasPrivacyPassword())
            return;
        // Set before starting LockActivity so later callbacks cannot open a second one.
        lockShowing = true;
        wentBackground = false;
        pendingLock = false;
        LockActivity.start(activity);
    }

    private static void tryShowLock(Activity activity) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top instanceof LockActivity) {
            return;
        }
        // A top activity that is neither the caller, a BaseActivity nor an AlbumImageActivity
        // blocks the lock and leaves the flags as they are.
        if (top != null && top != activity && !(top instanceof BaseActivity) && !(top instanceof AlbumImageActivity)) {
            return;
        }
        showLockScreen(top != null ? top : activity);
    }

    public static void enable() {
        // A repeat call keeps the current counts instead of resetting them.
        if (enabled)
            return;
        enabled = true;
        activityCount = 0;
        started = false;
        wentBackground = false;
        lockShowing = false;
        pendingLock = false;
        backgroundTimeMs = 0L;
    }
}
