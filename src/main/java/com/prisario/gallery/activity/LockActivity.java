/*
 * Shows a lock screen whose LockView runs authentication. On unlock it posts UnLockPrivateEvent
 * and closes. It also listens to the shared AutoLockTimer to show remaining seconds and reset when
 * the lockout ends, and it listens on the EventBus so that a password reset closes it.
 * Authentication starts in onResume and is stopped in onStop or finish.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import app.common.AutoLockTimer;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import security.fingerprint.UnlockListener;

import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import event.PasswordResetEvent;
import event.UnLockPrivateEvent;

import util.ScreenUtils;

public class LockActivity extends BasePrivacyActivity implements UnlockListener, AutoLockTimer.LockListener {

	private LockView lockView;

	public static void start(Context context) {
		context.startActivity(new Intent(context, LockActivity.class));
	}

	/**
	 * Forwards the timer countdown to the view, and any exception it throws is ignored.
	 */
	@Override
	public void onSecondsChanged(long seconds) {
		try {
			if (lockView != null) {
				lockView.updateLockTime(seconds);
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	public boolean isPreviewEnabled() {
		return false;
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		super.initView(rootView, savedInstanceState);
		((CustomToolbarLayout) findViewById(ResourceIds2.toolbar)).setup(this, ResourceIds3.lock_title);
		lockView = (LockView) findViewById(ResourceIds2.lock_view);
		lockView.setUnlockListener(this);
		// Registers with the singleton timer, and onDestroy removes the listener again.
		AutoLockTimer.getInstance().addListener(this);
	}

	@Override
	protected int getLayoutId() {
		return ResourceIdsLarge.activity_lock;
	}

	@Override
	public void onUnlock() {
		EventBus.getDefault().post(new UnLockPrivateEvent());
		finish();
	}

	@Override
	public void finish() {
		if (lockView != null) {
			lockView.stopAuthentication();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		AutoLockTimer.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		// The activity must register with the EventBus, or onPasswordReset would never be
		// delivered.
		return true;
	}

	@Override
	public void onLockExpired() {
		// When the lockout ends, the view is reset and the shared timer is cancelled.
		lockView.reset();
		AutoLockTimer.getInstance().cancel();
	}

	@Override
	public void onRelock() {

	}

	@Override
	public void onBackPressed() {
		// Posts CancelLockEvent before closing, so that subscribers learn the unlock was abandoned
		// and not completed.
		EventBus.getDefault().post(new CancelLockEvent());
		super.onBackPressed();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPasswordReset(PasswordResetEvent event) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (lockView != null) {
			// Orientation is rechecked on every resume, and starting authentication is posted to
			// the view's message queue and not run at once.
			lockView.setLandscape(ScreenUtils.isLandscape(this));
			lockView.post(() -> lockView.startAuthentication());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Authentication is stopped on onStop only when this activity is on top, and the stop is
		// also posted through the view.
		if (isTopActivity() && lockView != null) {
			lockView.post(() -> lockView.stopAuthentication());
		}
	}
}
