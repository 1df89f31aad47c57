/*
 * Collects a recovery email in two steps: the user types it, then types it again to confirm. An
 * address taken unchanged from the Google account chooser, which opens shortly after the views are
 * built, is saved in one step. The step field decides what the shared Next button does. The text
 * watcher copies input into savedEmail only during step 0, so the first entry survives the
 * confirmation step. In first-setup mode, initData takes the active slot's password out and
 * changes the lock state; saveAndFinish or the back key puts both back, and saveAndFinish then
 * opens the security-question screen in first-setup mode.
 */
package com.prisario.gallery.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.common.AppSettings;
import app.common.ViewUtils;
import app.gallery.ViewConfig;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources2.StringIds;
import app.security.SecuritySettings;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import theme.ThemeManager;
import event.LockEvent;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;
import event.UnLockPrivateEvent;
import event.CancelLockEvent;

import util.ToastUtil;
import util.KeyboardUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 设置邮箱，可从Google账号中选择
public class SetEmailActivity extends BasePrivacyActivity {
    private View nextButton;
    private View clearButton;
    private EditText emailInput;
    private TextView hintView;
    private TextView errorView;
    private TextView titleView;
    /**
     * Security level read in first-setup mode; 1 selects password slot A and any other value
     * selects slot B, both when stashing and when restoring.
     */
    private int lockType;                   // 首次设置时的锁类型
    private int lockState;                  // lock timing to restore after first setup
    private int step = 0;                   // 步骤（0: 输入邮箱, 1: 确认邮箱）
    private boolean isChangeMode = false;   // 是否为修改模式
    private boolean isFirstSetup = false;   // 是否为首次设置
    private String savedEmail;              // 输入的邮箱
    /**
     * Password that initData takes out of its slot during first setup; it is written back on save
     * or on back.
     */
    private String savedPassword;           // 首次设置时暂存的值
    /**
     * Address returned by the account chooser. It is kept only while the input still equals it,
     * and while kept it lets Next skip the confirmation step.
     */
    private String pendingEmail;            // 从账号选择的邮箱
    /**
     * Registered in initData; pickAccount does nothing while it is still null.
     */
    private ActivityResultLauncher accountPicker;

    // 设置下一步按钮状态
    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setAlpha(enabled ? 1.0f : 0.5f);
        clearButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    // 处理下一步点击
    private void onNextClicked() {
        // Step 0 saves an unchanged chooser address at once. A typed address must pass
        // isValidEmail and is then asked for a second time with an emptied field.
        if (step == 0) {
            if (!TextUtils.isEmpty(pendingEmail) && pendingEmail.equals(savedEmail)) {
                saveAndFinish();
                return;
            }
            if (isValidEmail(savedEmail)) {
                // The step changes before the input is cleared, so the watcher's step-0 branch
                // does not overwrite savedEmail with an empty string.
                step = 1;
                emailInput.setText("");
                titleView.setText(ResourceIds3.confirm_email_title);
                hintView.setText(StringIds.stringSecond);
            } else {
                errorView.setText(ResourceIds3.invalid_email);
                errorView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (step == 1) {
            // In step 1 the retyped text is compared exactly with the step-0 entry. A valid but
            // different address shows the mismatch error and leaves the user on step 1.
            String emailText = emailInput.getText().toString();
            if (isValidEmail(emailText)) {
                if (savedEmail.equals(emailText)) {
                    saveAndFinish();
                } else {
                    errorView.setText(ResourceIds3.email_mismatch);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                errorView.setText(ResourceIds3.invalid_email);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 验证邮箱格式
    private boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern runs, and any exception from
        // matching also gives false.
        if (TextUtils.isEmpty(email)) return false;
        try {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } catch (Exception e) {
            return false;
        }
    }

    // 以修改模式启动
    public static void startChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetEmailActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivity(intent);
    }

    // 以首次设置模式启动
    public static void startFirstSetup(BaseActivity activity) {
        Intent intent = new Intent(activity, SetEmailActivity.class);
        intent.putExtra("is_first", true);
        activity.startActivity(intent);
    }

    /**
     * Sets neither the change nor the first-setup flag, so the set-email title is used and
     * initData leaves the passwords alone.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SetEmailActivity.class);
        activity.startActivity(intent);
    }

    // 保存邮箱并完成
    private void saveAndFinish() {
        // The email is stored first. Only in first-setup mode are the lock state and the stashed
        // password written back to the slot chosen by lockType, undoing what initData changed.
        SecuritySettings.getInstance().setEmail(savedEmail);
        ToastUtil.show(this, isChangeMode ? ResourceIds3.email_changed : ResourceIds3.email_set);
        if (isFirstSetup) {
            SecuritySettings.getInstance().setLockState(lockState);
            if (lockType == 1) {
                AppSettings.getInstance().setPasswordA(savedPassword);
            } else {
                AppSettings.getInstance().setPasswordB(savedPassword);
            }
            SetSecurityActivity.startFirst(this);  // 启动安全设置
        }
        // LockEvent is posted in every mode; SetPasswordActivity finishes when it receives one.
        EventBus.getDefault().post(new LockEvent());
        finish();
    }

    // 选择Google账号
    private void pickAccount() {
        // The chooser lists only accounts of type com.google. Its result arrives in the callback
        // registered in initData.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        ActivityResultLauncher pickerLauncher = accountPicker;
        if (pickerLauncher != null) {
            pickerLauncher.launch(intent);
        }
    }

    // 禁用预览模式
    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    // 初始化视图
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        CustomToolbarLayout toolbar = findViewById(ResourceIds2.toolbar);
        // The title depends on isChangeMode, which initData reads from the intent.
        int titleRes = isChangeMode ? ResourceIds3.change_email : ResourceIds3.set_email;
        toolbar.setTitleRes(this, titleRes);

        titleView = findViewById(ResourceIds2.title_text);
        clearButton = findViewById(ResourceIds2.email_clear);
        clearButton.setOnClickListener(this);

        emailInput = findViewById(ResourceIds2.email_edit);
        // The highlight color follows the dark or light theme; the cursor takes the theme's
        // primary color.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            emailInput.setHighlightColor(getResources().getColor(R.color.highlight_dark));
        } else {
            emailInput.setHighlightColor(getResources().getColor(R.color.highlight_light));
        }
        ViewUtils.setCursorColor(emailInput, ThemeManager.getInstance().getTheme().getPrimaryColor());

        emailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any edit hides a visible error. In step 0 the text becomes savedEmail, and an edit
            // that no longer equals the chooser result drops pendingEmail, so confirmation is
            // needed again. Next is enabled only for non-empty text.
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.INVISIBLE);
                }
                if (step == 0) {
                    savedEmail = text;
                    if (!TextUtils.isEmpty(pendingEmail) && !pendingEmail.equals(savedEmail)) {
                        pendingEmail = null;
                    }
                }
                setNextEnabled(!TextUtils.isEmpty(text));
            }
        });

        // errorView is looked up after the watcher is attached but within the same setup, before
        // any text change can reach the watcher.
        errorView = findViewById(ResourceIds2.error_text);
        errorView.setVisibility(View.INVISIBLE);

        View googleLoginButton = findViewById(ResourceIds2.google_account);
        googleLoginButton.setOnClickListener(this);
        nextButton = findViewById(ResourceIds2.next_button);
        nextButton.setOnClickListener(this);
        hintView = findViewById(ResourceIds2.hint_text);
        // Next starts disabled because the input is empty.
        setNextEnabled(false);

        // 延迟启动账号选择
        nextButton.postDelayed(() -> pickAccount(), 100);
    }

    // 获取布局ID
    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_set_email;
    }

    // 初始化数据
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        isFirstSetup = getIntent().getBooleanExtra("is_first", false);
        isChangeMode = getIntent().getBooleanExtra("is_change", false);

        // Registering here, during setup, meets the androidx rule that a result launcher is
        // registered before the activity starts. On RESULT_OK the account name becomes
        // pendingEmail and is put into the input. This fires the watcher, which in step 0 copies
        // it into savedEmail.
        accountPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    pendingEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailInput.setText(pendingEmail);
                }
            }
        });

        // First setup remembers the security level and the current lock state, then sets the lock
        // state to 1. It moves the password of slot A (level 1) or slot B (other levels) into
        // savedPassword and empties that slot.
        if (isFirstSetup) {
            lockType = ViewConfig.getInstance().getSecurityLevel();
            lockState = SecuritySettings.getInstance().getLockState();
            SecuritySettings.getInstance().setLockState(1);
            if (lockType == 1) {
                savedPassword = AppSettings.getInstance().getPasswordA();
                AppSettings.getInstance().setPasswordA(null);
            } else {
                savedPassword = AppSettings.getInstance().getPasswordB();
                AppSettings.getInstance().setPasswordB(null);
            }
        }
        return false;
    }

    // 是否注册EventBus
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    // 处理返回键
    @Override
    public void onBackPressed() {
        // Back in step 1 returns to step 0 instead of leaving. step is reset before setText, so
        // the watcher copies the restored address back into savedEmail.
        if (step == 1) {
            step = 0;
            titleView.setText(ResourceIds3.enter_email_title);
            emailInput.setText(savedEmail);
            hintView.setText(ResourceIds3.enter_email_hint);
            return;
        }
        // Backing out of a first setup keeps the new password: the slot emptied in initData gets
        // its value back, as saveAndFinish does.
        if (isFirstSetup) {
            SecuritySettings.getInstance().setLockState(lockState);
            if (lockType == 1) {
                AppSettings.getInstance().setPasswordA(savedPassword);
            } else {
                AppSettings.getInstance().setPasswordB(savedPassword);
            }
        }
        super.onBackPressed();
    }

    // 取消锁定事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.google_account) {
            pickAccount();
        } else if (v.getId() == ResourceIds2.email_clear) {
            // Clearing the text also disables Next through the watcher, and the keyboard is
            // reopened on the field.
            if (emailInput != null) {
                emailInput.setText("");
                KeyboardUtil.showKeyboard(emailInput, this);
            }
        } else if (v.getId() == ResourceIds2.next_button) {
            onNextClicked();
        }
    }

    // 锁定私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // A LockPrivateEvent is routed to onStorageReady, which this class overrides below.
        onStorageReady();
    }

    // 解锁私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent event) {
        onPrivacyEvent();
    }

    // 存储就绪时处理
    @Override
    public void onStorageReady() {
        // During first setup the base handling is skipped, so a storage-ready signal does nothing
        // while the password slot is empty.
        if (!isFirstSetup) {
            super.onStorageReady();
        }
    }
}
