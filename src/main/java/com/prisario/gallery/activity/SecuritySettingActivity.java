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

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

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

import email.SetEmailCompleteEvent;

import event.CancelLockEvent;

/**
 * Security options screen. Each change writes a setting and then calls refreshSettings to redraw
 * all icons from stored state.
 */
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
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    @eg.h_2
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * Creates the policy manager and the receiver component lazily. initView's refreshSettings
     * calls this first, so adminComponent is set before any click uses it.
     */
    private boolean isDeviceAdminActive() {
        if(devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        }
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        findViewById(ViewIds.back).setOnClickListener(this);
        ((TextView) findViewById(ViewIds.title)).setText(StringIds.security_settings);
        findViewById(ViewIds.lock_type_one).setOnClickListener(this);
        lockTypeOneIcon = findViewById(ViewIds.lock_type_one_icon);
        findViewById(ViewIds.lock_type_two).setOnClickListener(this);
        lockTypeTwoIcon = findViewById(ViewIds.lock_type_two_icon);
        fingerprintIcon = findViewById(ViewIds.fingerprint_icon);
        findViewById(ViewIds.fingerprint).setOnClickListener(this);
        // Fingerprint rows are hidden when no fingerprint is enrolled.
        if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
            findViewById(ViewIds.fingerprint_header).setVisibility(View.GONE);
            findViewById(ViewIds.fingerprint).setVisibility(View.GONE);
        }
        findViewById(ViewIds.lock_state_one).setOnClickListener(this);
        lockModeIconFirst = findViewById(ViewIds.lock_state_one_icon);
        findViewById(ViewIds.lock_state_two).setOnClickListener(this);
        lockModeIconSecond = findViewById(ViewIds.lock_state_two_icon);
        findViewById(ViewIds.lock_state_three).setOnClickListener(this);
        lockModeIconThird = findViewById(ViewIds.lock_state_three_icon);
        findViewById(ViewIds.security_question).setOnClickListener(this);
        passwordStatusText = findViewById(ViewIds.security_question_status);
        emailStatusText = findViewById(ViewIds.email_status);
        findViewById(ViewIds.change_password).setOnClickListener(this);
        findViewById(ViewIds.email).setOnClickListener(this);
        deviceAdminIcon = findViewById(ViewIds.device_admin_icon);
        findViewById(ViewIds.device_admin).setOnClickListener(this);
        refreshSettings();
    }

    private void refreshSettings() {
        // Lock type 1 selects the type-two icon, and any other value selects type one.
        if (ViewConfig.getInstance().getLockType() == 1) {
            lockTypeTwoIcon.setSelected(true);
            lockTypeOneIcon.setSelected(false);
        } else {
            lockTypeTwoIcon.setSelected(false);
            lockTypeOneIcon.setSelected(true);
        }
        fingerprintIcon.setSelected(FingerprintHelper.isFingerprintEnabled(this));
        // Exactly one mode icon is selected. The third is the fallback when neither check matches.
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
            passwordStatusText.setText(StringIds.security_question_set);
        } else {
            passwordStatusText.setText(StringIds.security_question_unset);
        }
        if (ImageActions.hasCloudAccount()) {
            emailStatusText.setText(StringIds.email_set);
        } else {
            emailStatusText.setText(StringIds.email_unset);
        }
        deviceAdminIcon.setSelected(isDeviceAdminActive());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_security_setting;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 2008 enables fingerprint whenever the hardware exists, whatever the result code.
        if (i == 2008 && FingerprintHelper.isHardwareDetected(this)) {
            AppSettings.getInstance().setEnableFingerprint(true);
            refreshSettings();
        }
        // -1 is Activity.RESULT_OK. Any successful result redraws the settings.
        if (i2 == -1) {
            refreshSettings();
        }
    }

    @Override
    public void onClick(View view) {
        int id;
        // Applies to every button on this screen, including back.
        if (ViewUtils.isFastClick()) {
            return;
        }
        id = view.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.lock_type_one) {
            // Level 0 requires a stored value B. Without one, password setup opens instead and
            // nothing changes.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getStoredPathB())) {
                SecuritySettings.getInstance().setSecurityLevel(0);
                refreshSettings();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ViewIds.lock_type_two) {
            // Level 1 requires a stored value A, and otherwise opens password setup.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getStoredPathA())) {
                SecuritySettings.getInstance().setSecurityLevel(1);
                refreshSettings();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ViewIds.fingerprint) {
            if (!FingerprintHelper.isHardwareDetected(this)) {
                new SettingsDialog(this).show();
            } else {
                // Stores the opposite of what the icon shows.
                AppSettings.getInstance().setEnableFingerprint(!fingerprintIcon.isSelected());
                refreshSettings();
            }
        } else if (id == ViewIds.lock_state_one) {
            // The three state rows map to lock states 1, 2 and 3.
            SecuritySettings.getInstance().setLockState(1);
            refreshSettings();
        } else if (id == ViewIds.lock_state_two) {
            SecuritySettings.getInstance().setLockState(2);
            refreshSettings();
        } else if (id == ViewIds.lock_state_three) {
            SecuritySettings.getInstance().setLockState(3);
            refreshSettings();
        } else if (id == ViewIds.security_question) {
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(this);
            } else {
                SetSecurityActivity.start(this);
            }
        } else if (id == ViewIds.change_password) {
            SetPasswordActivity.startChange(this);
        } else if (id == ViewIds.email) {
            if (TextUtils.isEmpty(SecuritySettings.getInstance().getEmail())) {
                SetEmailActivity.start(this);
            } else {
                SetEmailActivity.startChange(this);
            }
        } else if (id == ViewIds.device_admin) {
            // The target state is the opposite of the icon. The dialog callback applies it.
            boolean enable = !deviceAdminIcon.isSelected();
            new DeviceAdminDialog(this, enable, view1 -> {
                try {
                    if (!enable && isDeviceAdminActive()) {
                        // removeActiveAdmin takes effect asynchronously, so the icon is refreshed
                        // after 500 ms instead of at once.
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        deviceAdminIcon.postDelayed(this::refreshSettings, 500);
                    } else {
                        // Enabling goes through the system add-admin screen. A RESULT_OK from
                        // request 2011 refreshes the icon via onActivityResult.
                        Intent intent = new Intent();
                        intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        startActivityForResult(intent, 2011);
                    }
                } catch (Exception ignored) { }
            }).show();
        }
    }

    @eg.h_2
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        onStorageReady();
    }

    @eg.h_2
    public void onPasswordChange(PasswordResetEvent passwordResetEvent) {
        refreshSettings();
    }

    @eg.h_2
    public void onSecruitySetFinish(SecurityChangedEvent securitySetFinishEvent) {
        refreshSettings();
    }

    @eg.h_2
    public void onSetEmailComplete(SetEmailCompleteEvent setEmailCompleteEvent) {
        refreshSettings();
    }

    @eg.h_2
    public void onUnLockPrivate(UnLockPrivateEvent unLockPrivateEvent) {
        onPrivacyEvent();
    }
}
