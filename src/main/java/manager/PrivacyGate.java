package manager;

import com.prisario.gallery.base.BaseActivity;

import app.gallery2.AppLockManager;

/**
 * Runs an action that leaves the current screen for another of the program's screens (editor,
 * collage, video cut) so that coming back does not show the lock screen again.
 */
public final class PrivacyGate {

    private PrivacyGate() {
    }

    /**
     * Runs the action when the screen is still alive; a finishing screen runs nothing.
     */
    public static void runChecked(BaseActivity activity, Runnable action) {
        if (activity == null || activity.isFinishing() || action == null) {
            return;
        }
        action.run();
    }

    /**
     * With true, the lock that is pending or due from a stay in the background is dropped, so the
     * screen opened next is not covered by the lock screen.
     */
    public static void setSkipLock(boolean skip) {
        if (skip) {
            AppLockManager.resetLockState();
        }
    }
}
