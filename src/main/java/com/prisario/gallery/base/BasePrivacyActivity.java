/*
 * Shows LockActivity again after the app returns from the background. onStop records a time and
 * onRestart compares it. If either lock setting is on, at least 500 ms passed, the top activity is
 * this screen or one of three album screens, and a privacy password exists, onStorageReady starts
 * the lock screen. onUnlock posts UnLockPrivateEvent and then calls the onPrivacyEvent hook.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.lb.library.ActivityStack;

import app.common.AppSettings;
import app.common.ImageActions;

import app.gallery.ViewConfig;

import security.fingerprint.UnlockListener;

import org.greenrobot.eventbus.EventBus;
import event.UnLockPrivateEvent;

public abstract class BasePrivacyActivity extends BasePreviewActivity implements UnlockListener, View.OnClickListener {

    /**
     * Stays 0 until the first recorded stop, and is only recorded when isNotModeThree is true.
     */
    private long lastStopTime;

    public void onPrivacyEvent() {

    }

    @Override
    public void onUnlock() {
        EventBus.getDefault().post(new UnLockPrivateEvent());
        onPrivacyEvent();
    }

    @Override
    public void onRelock() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppSettings.getInstance().hasStoredFlagB() || AppSettings.getInstance().isLockWhenLeaveFolder()) {
            long delta = SystemClock.elapsedRealtime() - this.lastStopTime;
            // For example, a stop at 10000 ms and a restart at 10300 gives 300, so no lock; a
            // restart at 10600 locks.
            if (this.lastStopTime > 0 && delta > 500L) {
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // Matches by the class's toString text containing each album screen's class text.
                if ((topActivity == this || topActivity.getClass().toString().contains(AlbumImageActivity.class.toString())
                        || topActivity.getClass().toString().contains(AddressAlbumActivity.class.toString()) || topActivity.getClass().toString().contains(VideoAlbumActivity.class.toString())) && ImageActions.hasPrivacyPassword()) {
                    onStorageReady();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ViewConfig.getInstance().isNotModeThree())
            lastStopTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onStorageReady() {
        // Re-checks the top activity and the password, since this can also be called from outside
        // onRestart.
        if (isTopActivity() && ImageActions.hasPrivacyPassword()) {
            LockActivity.start(this);
        }
    }
}
