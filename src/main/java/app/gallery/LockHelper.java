package app.gallery;

import android.app.Activity;

import com.prisario.gallery.activity.LockActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.GalleryConfig;
import app.common.ImageActions;
import event.CancelLockEvent;
import event.UnLockPrivateEvent;

/**
 * Runs work that needs the private area open: at once while it is open (the privacy tab shows
 * its unlocked pages) or when no privacy password is set; otherwise after the lock screen reports
 * an unlock. Cancelling the lock screen drops the work.
 */
public final class LockHelper {

    private LockHelper() {
    }

    public static void runUnlocked(Activity activity, Runnable action) {
        if (GalleryConfig.privacyUnlocked || !ImageActions.hasPrivacyPassword()) {
            action.run();
            return;
        }
        EventBus.getDefault().register(new PendingAction(action));
        LockActivity.start(activity);
    }

    /**
     * Waits for the outcome of one lock screen.
     */
    public static final class PendingAction {
        private final Runnable action;

        PendingAction(Runnable action) {
            this.action = action;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUnlock(UnLockPrivateEvent event) {
            EventBus.getDefault().unregister(this);
            action.run();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCancel(CancelLockEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }
}
