/*
 * Asks for the code e-mailed to the stored address and, on a match, opens the password reset
 * screen. VerifyCodeSender sends the code, holds the expected value and drives the countdown
 * callbacks that re-enable the resend button. Wrong entries are counted in the static
 * failedAttempts and saved to SecuritySettings. On the 20th wrong entry a 30-minute lock is
 * stamped, and both start and the confirm handler check it through getRemainingLockMinutes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import app.security.SecuritySettings;
import app.security.VerifyCodeSender;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.VerifyCodeView;

import theme.ThemeManager;

import verify.CodeOwner;
import verify.CodeCallback;

import util.NetworkUtil;
import util.ToastUtil;

import app.web.ExternalLinkUtil;

import widget.LoadingDialog;

public class VerifyEmailCodeActivity extends BaseActivity implements View.OnClickListener, VerifyCodeView.InputListener, CodeOwner, CodeCallback {

    /**
     * Shared by every instance. start reloads it from the saved error count, and each confirm
     * attempt updates and saves it again.
     */
    public static int failedAttempts = 0;

    private View confirmButton;
    private VerifyCodeView codeView;
    private View resendButton;
    private TextView resendText;
    private View resendIcon;
    private TextView countdownText;
    private TextView emailText;
    private TextView titleText;
    private VerifyCodeSender presenter;

    /**
     * 计算验证码输入剩余的锁定时间。锁定已过期时重置锁定时间和错误次数。
     *
     * @return 剩余的锁定分钟数；未锁定时返回 0。
     */
    private static int getRemainingLockMinutes() {
        long disableTime = SecuritySettings.getInstance().getDisableVerifyCodeTime();
        if (disableTime == 0) {
            return 0;
        }
        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms, which fits in an int. Once that much time has passed,
        // both the lock stamp and the error count are cleared, so a new round of attempts starts
        // from zero.
        if (currentTime - disableTime >= 30 * 60 * 1000) {
            SecuritySettings.getInstance().setDisableVerifyCodeTime(0);
            SecuritySettings.getInstance().setVerifyCodeErrorCount(0);
            return 0;
        }
        float millisecondPerMinute = 1000 * 60;
        // Float division keeps the fraction so ceil rounds up a partial minute: 10.5 minutes
        // elapsed leaves 1,170,000 ms, which is 19.5 minutes and is shown as 20.
        return (int) Math.ceil(((1000 * 60 * 30) - (currentTime - disableTime)) / (millisecondPerMinute));
    }

    /**
     * 未被锁定时打开本页面，否则提示剩余的锁定分钟数。
     */
    public static void start(BaseActivity activity) {
        int remainingMinutes = getRemainingLockMinutes();
        // The saved count is loaded even when the lock then blocks the screen from opening.
        failedAttempts = SecuritySettings.getInstance().getVerifyCodeErrorCount();
        if (remainingMinutes > 0) {
            ToastUtil.showLong(activity, activity.getString(ResourceIds3.verify_locked_format, String.valueOf(remainingMinutes)));
            return;
        }
        activity.startActivity(new Intent(activity, VerifyEmailCodeActivity.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = (CustomToolbarLayout) findViewById(ResourceIds2.toolbar_layout);
        toolbar.setTitle(this, ResourceIds3.verify_email);
        titleText = (TextView) findViewById(ResourceIds2.verify_title);
        codeView = (VerifyCodeView) findViewById(ResourceIds2.verify_code_view);
        codeView.setCallback(this);
        confirmButton = findViewById(ResourceIds2.verify_confirm);
        confirmButton.setOnClickListener(this);
        resendButton = findViewById(ResourceIds2.verify_resend);
        resendButton.setOnClickListener(this);
        resendText = (TextView) findViewById(ResourceIds2.verify_resend_text);
        resendIcon = findViewById(ResourceIds2.verify_resend_icon);
        countdownText = (TextView) findViewById(ResourceIds2.verify_countdown);
        emailText = (TextView) findViewById(ResourceIds2.verify_email_hint);

        showEmailHint();

        // Confirm starts disabled; it is re-enabled through setConfirmEnabled, which this activity
        // exposes by override.
        setConfirmEnabled(false);
        if (presenter == null) {
            presenter = new VerifyCodeSender(this, this);
        }
        // Resend stays disabled until onCountdownFinish enables it.
        setResendEnabled(false);
        // Passes true on a fresh start and false when the activity is being recreated from saved
        // state.
        presenter.requestCode(savedInstanceState == null);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_verify_email_code;
    }

    @Override
    public void onCountdownTick(long l) {
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
            // Rounds the remaining milliseconds to the nearest second; for example, 59,600 ms
            // shows as 60 and 59,400 ms as 59.
            long seconds = Math.round(((double) l) / 1000);
            countdownText.setText(getString(ResourceIds3.resend_countdown_format, seconds));
        }
    }

    @Override
    public void onCountdownFinish() {
        setResendEnabled(true);
        countdownText.setVisibility(View.GONE);
    }

    /**
     * 设置重新发送按钮的启用或禁用状态。
     *
     * @param enable {@code true}则启用，{@code false}则禁用。
     */
    private void setResendEnabled(boolean enable) {
        // Besides disabling the button, a disabled state is drawn at half opacity in a fixed grey
        // with the icon hidden, and an enabled state uses the theme colour with the icon shown.
        resendText.setAlpha(enable ? 1f : 0.5f);
        resendButton.setEnabled(enable);
        if (enable) {
            // 根据当前主题颜色设置
            resendText.setTextColor(ThemeManager.getInstance().getTheme().getColor());
            // 显示图标
            resendIcon.setVisibility(View.VISIBLE);
        } else {
            resendText.setTextColor(0xff7d7e88);
            // 隐藏图标
            resendIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置确认按钮的启用或禁用状态。
     */
    @Override
    public void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setAlpha(1f);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * 显示电子邮件地址提示信息，并设置颜色主题。
     */
    private void showEmailHint() {
        String email = SecuritySettings.getInstance().getEmail();
        String hintText = getString(ResourceIds3.verify_email_hint_format, email);

        SpannableString spannableString = new SpannableString(hintText);

        // indexOf returns -1 when the formatted hint does not contain the address verbatim.
        // endIndex is computed either way but only used inside the found branch.
        int startIndex = hintText.indexOf(email);
        int endIndex = startIndex + email.length();

        // Only the address part of the hint is coloured, with the theme colour.
        if (startIndex != -1) {
            int color = ThemeManager.getInstance().getTheme().getColor();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailText.setText(spannableString);
        } else {
            emailText.setText(hintText);
        }
    }

    /**
     * 资源释放
     */
    @Override
    public void finish() {
        super.finish();
        if (presenter != null) {
            // Cancels the presenter's cooldown after the screen finishes.
            presenter.cancelCooldown();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.verify_confirm) {
            // The lock is checked again here, because it can begin while this screen is open, on
            // the 20th wrong entry below.
            int remainingMinutes = getRemainingLockMinutes();
            if (remainingMinutes > 0) {
                setResendEnabled(false);
                ToastUtil.showLong(this, getString(ResourceIds3.verify_locked_format, String.valueOf(remainingMinutes)));
                return;
            }
            // Compares the presenter's expected code with the digits entered in the code view.
            if (presenter.getCode().equals(codeView.getCode())) {
                // 清除保存的代码
                presenter.clearCode();

                failedAttempts = 0;
                // A correct code resets the saved error count to zero before moving to the reset
                // screen.
                SecuritySettings.getInstance().setVerifyCodeErrorCount(failedAttempts);

                SetPasswordActivity.startReset(this);
                finish();
            } else {
                failedAttempts++;
                // On the 20th wrong entry the lock time is stamped and the counter drops back to
                // zero, so after the 30 minutes pass, another 20 tries are allowed.
                if (failedAttempts >= 20) {
                    // 防暴破，锁定 30 分钟
                    SecuritySettings.getInstance().setDisableVerifyCodeTime(System.currentTimeMillis());
                    failedAttempts = 0;
                }
                SecuritySettings.getInstance().setVerifyCodeErrorCount(failedAttempts);
                // After a wrong entry the input is cleared and the attempt count is saved, whether
                // or not the lock was triggered.
                codeView.clear();
                ToastUtil.show(this, ResourceIds3.verify_code_wrong);
            }
        } else if (v.getId() == ResourceIds2.verify_resend) {
            // Without a network connection, resend only shows a toast, and the button stays
            // enabled.
            if (!NetworkUtil.isConnected(this)) {
                ToastUtil.show(this, ResourceIds3.no_network);
                return;
            }
            // Resend is disabled before the new request and stays disabled until onCountdownFinish
            // turns it back on.
            setResendEnabled(false);
            if (presenter != null) {
                presenter.requestCode(true);
            }
        }
    }

    @Override
    public void showMessage() {
        ExternalLinkUtil.open(this, getString(ResourceIds3.verify_code_message));
    }

    @Override
    public void onSendStart() {
        LoadingDialog.show(this);
    }

    @Override
    public void onSendResult(boolean success) {
        // The loading dialog shown in onSendStart is hidden whatever the result; the success flag
        // is not used here.
        LoadingDialog.hide();
    }

}
