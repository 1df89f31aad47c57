/*
 * Shows the lock and privacy settings and changes them: lock type, fingerprint, lock state,
 * security question, email, password and device-admin uninstall protection. Each control has a
 * branch in onClick that either writes a setting and then calls refreshSettings, or opens another
 * screen. refreshSettings rereads every value and sets the icons and status texts, keeping the
 * screen in step with the stored settings. It runs from initView, after RESULT_OK activity results
 * and on several EventBus events delivered on the main thread.
 */
package com.prisario.gallery.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import dialog.DeviceAdminDialog;
import app.dialog.SettingsDialog;

import app.common.AppSettings;
import app.common.ImageActions;
import app.common.ViewUtils;

import app.security.SecuritySettings;

import app.gallery.ViewConfig;

import security.fingerprint.FingerprintHelper;

import event.LockPrivateEvent;
import event.UnLockPrivateEvent;
import event.SecurityChangedEvent;
import event.PasswordResetEvent;

import event.LockEvent;

import event.CancelLockEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecuritySettingActivity extends BasePrivacyActivity {
    private ImageView lockTypeOneIcon;
    private ImageView lockTypeTwoIcon;
    private ImageView fingerprintIcon;
    private ImageView lockModeIconFirst;
    private ImageView lockModeIconSecond;
    private ImageView lockModeIconThird;
    private TextView passwordStatusText;
    private TextView emailStatusText;
    private ImageView deviceAdminIcon;
    /**
     * Created lazily by isDeviceAdminActive; the removal path in onClick uses these fields
     * directly, relying on refreshSettings in initView having called it first.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    private boolean isDeviceAdminActive() {
        if(devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        }
        // The component names UninstallProtectionReceiver, so this reports whether that receiver
        // is an active device admin.
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        ((TextView) findViewById(ResourceIds2.title)).setText(ResourceIds3.security_settings);
        findViewById(ResourceIds2.lock_type_one).setOnClickListener(this);
        lockTypeOneIcon = findViewById(ResourceIds2.lock_type_one_icon);
        findViewById(ResourceIds2.lock_type_two).setOnClickListener(this);
        lockTypeTwoIcon = findViewById(ResourceIds2.lock_type_two_icon);
        fingerprintIcon = findViewById(ResourceIds2.fingerprint_icon);
        findViewById(ResourceIds2.fingerprint).setOnClickListener(this);
        // Both the fingerprint row and its header are hidden when no fingerprint is enrolled.
        if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
            findViewById(ResourceIds2.fingerprint_header).setVisibility(View.GONE);
            findViewById(ResourceIds2.fingerprint).setVisibility(View.GONE);
        }
        findViewById(ResourceIds2.lock_state_one).setOnClickListener(this);
        lockModeIconFirst = findViewById(ResourceIds2.lock_state_one_icon);
        findViewById(ResourceIds2.lock_state_two).setOnClickListener(this);
        lockModeIconSecond = findViewById(ResourceIds2.lock_state_two_icon);
        findViewById(ResourceIds2.lock_state_three).setOnClickListener(this);
        lockModeIconThird = findViewById(ResourceIds2.lock_state_three_icon);
        findViewById(ResourceIds2.security_question).setOnClickListener(this);
        passwordStatusText = findViewById(ResourceIds2.security_question_status);
        emailStatusText = findViewById(ResourceIds2.email_status);
        findViewById(ResourceIds2.change_password).setOnClickListener(this);
        findViewById(ResourceIds2.email).setOnClickListener(this);
        deviceAdminIcon = findViewById(ResourceIds2.device_admin_icon);
        findViewById(ResourceIds2.device_admin).setOnClickListener(this);
        refreshSettings();
    }

    private void refreshSettings() {
        // Security level 1 selects the second lock-type icon and any other value the first,
        // matching the levels 1 and 0 that onClick writes.
        if (ViewConfig.getInstance().getSecurityLevel() == 1) {
            lockTypeTwoIcon.setSelected(true);
            lockTypeOneIcon.setSelected(false);
        } else {
            lockTypeTwoIcon.setSelected(false);
            lockTypeOneIcon.setSelected(true);
        }
        fingerprintIcon.setSelected(FingerprintHelper.isFingerprintEnabled(this));
        // Exactly one lock-mode icon is selected, and the third is the fallback when neither mode
        // one nor mode two is set.
        if (ViewConfig.getInstance().isModeOne()) {
            lockModeIconFirst.setSelected(true);
            lockModeIconSecond.setSelected(false);
            lockModeIconThird.setSelected(false);
        } else if (ViewConfig.getInstance().isModeTwo()) {
            lockModeIconFirst.setSelected(false);
            lockModeIconSecond.setSelected(true);
            lockModeIconThird.setSelected(false);
        } else {
            lockModeIconFirst.setSelected(false);
            lockModeIconSecond.setSelected(false);
            lockModeIconThird.setSelected(true);
        }
        if (ImageActions.hasSecurityQuestion()) {
            passwordStatusText.setText(ResourceIds3.security_question_set);
        } else {
            passwordStatusText.setText(ResourceIds3.security_question_unset);
        }
        if (ImageActions.hasCloudAccount()) {
            emailStatusText.setText(ResourceIds3.email_set);
        } else {
            emailStatusText.setText(ResourceIds3.email_unset);
        }
        deviceAdminIcon.setSelected(isDeviceAdminActive());
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_security_setting;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request code 2008 turns fingerprint on whenever hardware is detected, whatever the
        // result; any RESULT_OK (-1) result, including the device-admin request 2011, refreshes
        // the screen.
        if (i == 2008 && FingerprintHelper.isHardwareDetected(this)) {
            AppSettings.getInstance().setEnableFingerprint(true);
            refreshSettings();
        }
        if (i2 == -1) {
            refreshSettings();
        }
    }

    @Override
    public void onClick(View view) {
        int id;
        // Fast repeated taps are dropped before any branch runs.
        if (ViewUtils.isFastClick()) {
            return;
        }
        id = view.getId();
        if (id == ResourceIds2.back) {
            onBackPressed();
        } else if (id == ResourceIds2.lock_type_one) {
            // Level 0 needs password B and level 1 needs password A; without it
            // SetPasswordActivity.startSetOther opens instead and the level stays unchanged.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getPasswordB())) {
                SecuritySettings.getInstance().setSecurityLevel(0);
                refreshSettings();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ResourceIds2.lock_type_two) {
            if (!TextUtils.isEmpty(AppSettings.getInstance().getPasswordA())) {
                SecuritySettings.getInstance().setSecurityLevel(1);
                refreshSettings();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ResourceIds2.fingerprint) {
            if (!FingerprintHelper.isHardwareDetected(this)) {
                new SettingsDialog(this).show();
            } else {
                // The new value is the inverse of the icon, which refreshSettings last set from
                // isFingerprintEnabled; with no hardware a settings dialog shows instead.
                AppSettings.getInstance().setEnableFingerprint(!fingerprintIcon.isSelected());
                refreshSettings();
            }
        } else if (id == ResourceIds2.lock_state_one) {
            SecuritySettings.getInstance().setLockState(1);
            refreshSettings();
        } else if (id == ResourceIds2.lock_state_two) {
            SecuritySettings.getInstance().setLockState(2);
            refreshSettings();
        } else if (id == ResourceIds2.lock_state_three) {
            SecuritySettings.getInstance().setLockState(3);
            refreshSettings();
        } else if (id == ResourceIds2.security_question) {
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(this);
            } else {
                SetSecurityActivity.start(this);
            }
        } else if (id == ResourceIds2.change_password) {
            SetPasswordActivity.startChange(this);
        } else if (id == ResourceIds2.email) {
            if (TextUtils.isEmpty(SecuritySettings.getInstance().getEmail())) {
                SetEmailActivity.start(this);
            } else {
                SetEmailActivity.startChange(this);
            }
        } else if (id == ResourceIds2.device_admin) {
            // enable is the inverse of the current admin icon and is passed both to the dialog and
            // to its callback.
            boolean enable = !deviceAdminIcon.isSelected();
            new DeviceAdminDialog(this, enable, view1 -> {
                try {
                    // The short circuit runs isDeviceAdminActive only when disabling; removal is
                    // followed by a refresh 500 ms later, while enabling opens the system
                    // add-admin screen with request 2011, whose RESULT_OK leads to refreshSettings
                    // in onActivityResult.
                    if (!enable && isDeviceAdminActive()) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        deviceAdminIcon.postDelayed(this::refreshSettings, 500);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        startActivityForResult(intent, 2011);
                    }
                } catch (Exception ignored) { }
            }).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        // Locking private content hands off to onStorageReady from the base class, as unlocking
        // does to onPrivacyEvent below.
        onStorageReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordChange(PasswordResetEvent passwordResetEvent) {
        // A password reset, a finished security change and LockEvent each only redraw the
        // settings.
        refreshSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecruitySetFinish(SecurityChangedEvent securitySetFinishEvent) {
        refreshSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetEmailComplete(LockEvent setEmailCompleteEvent) {
        refreshSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent unLockPrivateEvent) {
        onPrivacyEvent();
    }
}
