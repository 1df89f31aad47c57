/*
 * Shows the lock screen page: a LockView that takes unlock input and reports through
 * UnlockListener, driven by AutoLockTimer through LockListener. On unlock or password reset
 * MainActivity picks the launch page, and a LockEvent sends it to the default page. The timer
 * listener is added in the constructor and removed in detachFrom, alongside unregistering from
 * EventBus and pausing the view. Orientation from configuration changes and resume events is
 * passed on so the view can lay itself out for landscape.
 */
package app.gallery.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetEmailActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import menu.MenuItem2;

import app.common.AppSettings;
import app.common.AutoLockTimer;
import app.dialog.SecurityToggleDialog;

import event.LockEvent;

import security.fingerprint.UnlockListener;

import event.ConfigChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.PasswordResetEvent;
import event.ResumeEvent;

import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LockPage extends BaseAlbumPage implements AutoLockTimer.LockListener, UnlockListener {

    private LockView lockView;

    public LockPage(BaseGalleryActivity activity) {
        super(activity);
        initLockView();
    }

    private void initLockView() {
        AutoLockTimer.getInstance().addListener(this);
        rootView = activity.getLayoutInflater().inflate(ResourceIdsLarge.activity_main_lock, null);
        lockView = rootView.findViewById(ResourceIds2.lock_view);
        lockView.setListener(this);
    }


    @Override
    public boolean handleBack() {
        // Back is never consumed here, so the caller handles it.
        return false;
    }

    @Override
    public void onSecondsChanged(long seconds) {
        // Exceptions while updating the countdown are printed and dropped, so a timer tick cannot
        // fail in the timer's caller.
        try {
            if (lockView != null) {
                lockView.updateCountdown(seconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearLock() {
        if (lockView != null) {
            lockView.clear();
        }
    }

    public void refreshLock() {
        if (lockView != null) {
            // Posted, so refresh runs on the view's message queue after its pending work.
            lockView.post(() -> lockView.refresh());
        }
    }

    public void pauseLock() {
        if (lockView != null) {
            lockView.pause();
        }
    }

    public void requestInputFocus() {
        if (lockView != null) {
            lockView.focusInput();
        }
    }

    /**
     * The lock pad is this page's keyboard: showing it starts a fresh entry, hiding it pauses it.
     */
    public void showKeyboard() {
        refreshLock();
    }

    public void hideKeyboard() {
        pauseLock();
    }

    @Override
    public void onUnlock() {
        ((MainActivity) activity).chooseLaunchPage();
    }

    @Override
    public void attachTo(ViewGroup root) {
        EventBus.getDefault().register(this);
        super.attachTo(root);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        // Besides leaving EventBus, the timer listener is removed and input paused.
        AutoLockTimer.getInstance().removeListener(this);
        pauseLock();
        super.detachFrom();
    }

    @Override
    public List getToolbarActions() {
        List list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.action_lock_restart));
        if (!AppSettings.getInstance().isPremium()) {
            list.add(MenuItem2.create(ResourceIds3.action_pro));
        }
        list.add(MenuItem2.create(ResourceIds3.action_create_album_fab));
        return list;
    }

    /**
     * The toolbar's lock item opens the choice of how to recover a forgotten password.
     */
    @Override
    public void onMenuItemClick(MenuItem2 action, View anchor) {
        // Matched on the text id, not the item id.
        if (action.getTextId() == ResourceIds3.action_lock_restart) {
            new SecurityToggleDialog(activity).show();
        }
    }

    @Override
    public void onLockExpired() {
        // When the lock period ends the view is reset and the timer started again.
        lockView.reset();
        AutoLockTimer.getInstance().start();
    }

    @Override
    public void onRelock() {
        SetEmailActivity.startFirstSetup(activity);
        // The view is reset 500 ms after the setup screen is launched, not at once.
        lockView.postDelayed(() -> lockView.reset(), 500);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChange(ConfigChangeEvent event) {
        if (lockView != null) {
            // Landscape comes from the event's configuration here and from ScreenUtils on resume.
            lockView.setLandscape(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockEvent event) {
        ((MainActivity) activity).showDefaultPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordChange(PasswordResetEvent event) {
        ((MainActivity) activity).chooseLaunchPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResume(ResumeEvent event) {
        if (lockView != null) {
            lockView.setLandscape(ScreenUtils.isLandscape(activity));
        }
    }

}
