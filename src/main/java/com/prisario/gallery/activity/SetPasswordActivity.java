/*
 * Drives a LockView through one password flow chosen by intent extras. Reset goes straight to
 * entering a new password. Change, set-other and security first verify the current password;
 * onUnlock then moves to a new password, to confirmation, or to the security-question screen.
 * While verifying, the activity listens to AutoLockTimer, passes remaining seconds and expiry to
 * the view, and stops listening on unlock or destroy. When LockView reports completion through
 * onRelock, the plain flow goes on to first-time email setup. The other flows show a toast, return
 * RESULT_OK and post PasswordResetEvent, which open instances of this class answer by finishing.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.common.AutoLockTimer;
import app.common.ImageActions;
import app.gallery.ViewConfig;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import event.LockEvent;

import security.fingerprint.UnlockListener;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;
import event.UnLockPrivateEvent;
import event.CancelLockEvent;
import event.PasswordResetEvent;

import util.ScreenUtils;
import util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 设置或验证锁屏密码的Activity
public class SetPasswordActivity extends BasePrivacyActivity implements UnlockListener, AutoLockTimer.LockListener {
    private boolean isReset; // 是否为重置密码
    private boolean isChange; // 是否为更改密码
    private boolean isSetOther; // 是否为设置其他密码
    private boolean isSecurity; // 是否为安全设置
    private CustomToolbarLayout toolbar; // 工具栏
    private LockView lockView; // 密码视图

    // 启动修改密码界面
    public static void startChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        // Request code 3 marks the change flow; the other starters use 0 (plain), 2 (reset) and 4
        // (set-other).
        activity.startActivityForResult(intent, 3);
    }

    // 更新界面标题
    private void updateTitle() {
        // Security mode's title depends on whether a question already exists. Otherwise level 1
        // and other levels differ only in the reset title; change uses the same title for both.
        int titleRes = ResourceIds3.set_password; // 默认标题
        if (isSecurity) { // 安全设置模式
            titleRes = ImageActions.hasSecurityQuestion() ? ResourceIds3.reset_security_question : ResourceIds3.set_security_question;
        } else if (ViewConfig.getInstance().getSecurityLevel() == 1) { // 锁类型为1
            if (isReset) {
                titleRes = ResourceIds3.reset_password_primary;
            } else if (isChange) {
                titleRes = ResourceIds3.change_password;
            }
        } else { // 其他锁类型
            if (isReset) {
                titleRes = ResourceIds3.reset_password_secondary;
            } else if (isChange) {
                titleRes = ResourceIds3.change_password;
            }
        }
        toolbar.setTitle(getString(titleRes));
    }

    // 启动重置密码界面
    public static void startReset(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    // 启动其他密码设置界面
    public static void startSetOther(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    // 默认启动设置密码界面
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    // 更新锁定剩余时间
    @Override
    public void onSecondsChanged(final long seconds) {
        // A null view, before initView, is skipped, and any exception from the view update is
        // swallowed.
        try {
            if (lockView != null) {
                lockView.setSecondsLeft(seconds);
            }
        } catch (Exception e) {
        }
    }

    // 禁用预览模式
    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    // 初始化视图
    @Override
    protected void initView(View window, Bundle savedInstanceState) {
        super.initView(window, savedInstanceState);
        // Extras are read here, before updateTitle and the LockView setup, which both depend on
        // them.
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        isSecurity = getIntent().getBooleanExtra("is_security", false);

        toolbar = findViewById(ResourceIds2.toolbar);
        toolbar.setTitleRes(this, ResourceIds3.set_password);
        updateTitle();

        lockView = findViewById(ResourceIds2.lock_view);
        lockView.setUnlockListener(this);
        // Reset skips verification, and the plain flow sets no starting mode on the view.
        if (isReset) {
            lockView.startNewPassword(); // 开始创建新密码
        } else if (isChange || isSetOther || isSecurity) {
            lockView.startVerifying(); // 开始验证当前密码
        }
        // The auto-lock listener is added only in flows that verify the current password first.
        if (isChange || isSetOther || isSecurity) {
            AutoLockTimer.getInstance().addListener(this); // 添加自动锁定监听
        }
    }

    // 获取布局ID
    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_set_password;
    }

    // 解锁后的处理
    @Override
    public void onUnlock() {
        // Verification is over, so the timer listener is dropped before the next stage begins.
        AutoLockTimer.getInstance().removeListener(this);
        if (isChange) {
            lockView.startNewPassword(); // 开始设置新密码
        } else if (isSetOther) {
            lockView.startConfirming(); // 开始确认密码
        } else if (isSecurity) {
            // Security mode leaves this screen: it hands over to the question screen in reset or
            // set mode and returns RESULT_OK.
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(this); // 重置安全问题
            } else {
                SetSecurityActivity.start(this); // 设置安全问题
            }
            setResult(RESULT_OK);
            finish();
        }
        invalidateOptionsMenu(); // 刷新菜单
    }

    // 关闭时释放资源
    @Override
    public void finish() {
        // lockView is null if finish runs before initView. The view is released before the
        // activity closes.
        if (lockView != null) {
            lockView.release(); // 释放视图资源
        }
        super.finish();
    }

    // 销毁时移除自动锁定监听
    @Override
    protected void onDestroy() {
        // Removing again here covers leaving before a successful unlock; onUnlock may already have
        // removed the listener.
        AutoLockTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    // 是否注册EventBus
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    // 锁定时限到期时的处理
    @Override
    public void onLockExpired() {
        lockView.showLockExpired(); // 显示锁定超时
        AutoLockTimer.getInstance().cancel(); // 取消自动锁定
    }

    // 密码流程完成时的处理
    @Override
    public void onRelock() {
        // Only the plain flow, with none of reset, change or set-other, continues to the email
        // screen in first-setup mode, and that screen parks and later restores the password.
        if (!isReset && !isChange && !isSetOther) {
            SetEmailActivity.startFirstSetup(this); // 首次设置邮箱
            finish();
        } else {
            if (isChange) {
                ToastUtil.show(this, ResourceIds3.password_changed); // 更改成功提示
            } else {
                ToastUtil.show(this, ResourceIds3.password_set); // 其他情况的成功提示
            }
            AutoLockTimer.getInstance().cancel(); // 取消自动锁定
            setResult(RESULT_OK); // 设置返回结果
            // This class also subscribes to PasswordResetEvent, so the post finishes other open
            // password screens as well.
            EventBus.getDefault().post(PasswordResetEvent.create()); // 发送密码重置事件
            finish();
        }
    }

    // 取消锁定事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    // 创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is always cleared; any item that still reaches onOptionsItemSelected only
        // clears the input.
        menu.clear();
        return true;
    }

    // 锁定私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    // 菜单项点击，重置输入
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (lockView != null) {
            lockView.clearInput(); // 清除输入
        }
        invalidateOptionsMenu(); // 刷新菜单
        return true;
    }

    // 密码重置完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordReset(PasswordResetEvent event) {
        finish(); // 结束当前Activity
    }

    // 视图恢复时调整状态
    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // The status bar height is applied on every resume. Input focus is posted to the
            // view's queue so it runs after layout, except in reset mode.
            lockView.setTopInset(ScreenUtils.getStatusBarHeight(this)); // 设置顶部偏移
            if (!isReset) {
                lockView.post(new Runnable() {
                    @Override
                    public void run() {
                        lockView.focusInput(); // 聚焦输入框
                    }
                });
            }
        }
    }

    // 解锁私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent event) {
        onPrivacyEvent();
    }

    // 锁定事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockEvent event) {
        // A LockEvent, which SetEmailActivity posts when it saves, closes this screen.
        finish(); // 结束当前Activity
    }
}
