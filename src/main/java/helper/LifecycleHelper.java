package helper;

import android.app.Activity;
import android.os.SystemClock;

import com.lb.library.AppLifecycle;

import org.greenrobot.eventbus.EventBus;

import app.common.GalleryConfig;
import app.gallery.ViewConfig;
import event.LockPrivateEvent;

/**
 * Tracks whether the app went to the background, so the main screen can lock the private area
 * when the user comes back: lock state 2 locks on every return, state 3 after a minute away.
 * Returns from the app's own screens (setInternalLaunch) never lock.
 */
public final class LifecycleHelper {

    private static final long LOCK_DELAY_MS = 60 * 1000L;

    private static boolean internalLaunch;
    private static boolean listening;
    private static long backgroundSince;

    private LifecycleHelper() {
    }

    /**
     * Starts following the app's foreground/background changes (AppLifecycle, which the base
     * library starts with the application); called on a fresh launch of the main screen.
     */
    public static void init(Activity activity) {
        internalLaunch = false;
        backgroundSince = 0;
        if (listening) {
            return;
        }
        listening = true;
        AppLifecycle.getInstance().init(activity.getApplication());
        AppLifecycle.getInstance().addStateListener(state -> {
            if (state == 0) {
                // Leaving the app cancels the pass an own screen's launch gave.
                backgroundSince = SystemClock.elapsedRealtime();
                internalLaunch = false;
            }
        });
    }

    public static void setInternalLaunch(boolean internal) {
        internalLaunch = internal;
    }

    /**
     * Posts LockPrivateEvent when the app comes back from the background while the private area
     * is open and its lock state asks for it.
     */
    public static void onResume(Activity activity) {
        long since = backgroundSince;
        boolean internal = internalLaunch;
        backgroundSince = 0;
        internalLaunch = false;
        if (since == 0 || internal || !GalleryConfig.privacyUnlocked) {
            return;
        }
        ViewConfig config = ViewConfig.getInstance();
        if (config.isModeTwo()
                || (config.isModeThree() && SystemClock.elapsedRealtime() - since >= LOCK_DELAY_MS)) {
            EventBus.getDefault().post(new LockPrivateEvent());
        }
    }

    /**
     * Leaves the app: runs the exit action and closes the screen.
     */
    public static void exit(Activity activity, Runnable onExit) {
        internalLaunch = false;
        if (onExit != null) {
            onExit.run();
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
