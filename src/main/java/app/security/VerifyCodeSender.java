/*
 * Generates four-digit codes, mails them to the address in SecuritySettings, and enforces a daily
 * cap of 50 sends, a 60-second interval between successful sends and a 10-minute validity.
 * requestCode checks the limits on the calling thread, then runs sendCodeMail on
 * BackgroundExecutor. sendCodeMail builds the body, which generates and stores the code, then
 * sends it and posts the outcome to the main thread. After a success it starts a cooldown whose
 * ticks go to the CodeOwner. The code, its creation time and the last send time are kept both in
 * fields and in SecuritySettings, so a new instance resumes them.
 */
package app.security;

import android.os.CountDownTimer;
import android.text.TextUtils;

import app.common.TimeUtil;

import app.resources.ResourceIds3;

import com.aliyun.credentials.models.Config;
import com.aliyun.dm20151123.Client;
import com.aliyun.dm20151123.models.SingleSendMailRequest;
import com.aliyun.dm20151123.models.SingleSendMailResponse;
import com.aliyun.teautil.models.RuntimeOptions;
import com.lb.library.AndroidUtil;
import com.lb.library.ContextHolder;

import java.security.SecureRandom;
import java.util.Random;

import executor.BackgroundExecutor;

import verify.CodeCallback;
import verify.CodeOwner;

import util.MainHandler;
import util.ToastUtil;

/**
 * 验证码发送器
 * 负责验证码的生成、发送和管理
 */
public class VerifyCodeSender {
    /**
     * 每日最大发送次数限制
     */
    private final int maxSendCount = 50;
    /**
     * 验证码有效时间(毫秒)
     */
    private final long timeoutMs = 600000L;
    /**
     * 验证码拥有者接口
     */
    private final CodeOwner owner;
    /**
     * 验证码发送回调接口
     */
    private final CodeCallback callback;
    /**
     * 验证码创建时间
     */
    public long codeCreateTime;
    /**
     * 当前验证码
     */
    public String code;
    /**
     * 上次发送时间
     */
    public long lastSendTime;
    /**
     * Created on first use in generateCode and reused for every later code.
     */
    private Random random;
    /**
     * 倒计时控制器
     */
    private CooldownTimer cooldownTimer;

    /**
     * Restores the persisted code, its creation time and the last successful send time. A new
     * sender therefore keeps an earlier code's expiry and the 60-second interval.
     */
    public VerifyCodeSender(CodeOwner owner, CodeCallback callback) {
        this.owner = owner;
        this.callback = callback;
        this.codeCreateTime = SecuritySettings.getInstance().getVerifyCodeCreateTime();
        this.code = SecuritySettings.getInstance().getVerifyCode();
        this.lastSendTime = SecuritySettings.getInstance().getLastSendTime();
    }

    /**
     * Lets the inner CooldownTimer reach the owner; the field is returned as is, so callers still
     * check it for null.
     */
    static CodeOwner getOwner(VerifyCodeSender verifyCodeSender) {
        return verifyCodeSender.owner;
    }

    /**
     * 创建邮件客户端
     *
     * @return 邮件客户端实例，创建失败时返回null
     */
    private Client createMailClient() {
        // Any exception while building the credential or client config yields null, which
        // sendCodeMail treats as a failed send.
        try {
            // 凭据、端点和协议均通过 AndroidUtil.poll 读取
            com.aliyun.credentials.Client client = new com.aliyun.credentials.Client(new Config()
                    .setType("access_key")
                    .setAccessKeyId(AndroidUtil.poll(ContextHolder.getInstance().getContext(), ""))
                    .setAccessKeySecret(AndroidUtil.poll(ContextHolder.getInstance().getContext(), "")));

            com.aliyun.teaopenapi.models.Config config2 = new com.aliyun.teaopenapi.models.Config()
                    .setCredential(client);
            config2.endpoint = AndroidUtil.poll(ContextHolder.getInstance().getContext(), "");
            config2.setProtocol(AndroidUtil.poll(ContextHolder.getInstance().getContext(), ""));
            return new Client(config2);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 发送验证码邮件
     *
     * @param sendTimeMs 发送时间戳
     */
    private void sendCodeMail(long sendTimeMs) {
        // 创建邮件客户端并发送邮件
        Client client = createMailClient();
        // A null client goes straight to the failure path below.
        if (client != null) {
            // The recipient is read from SecuritySettings when this runs on the background thread.
            // Building the body calls generateCode, so a new code is stored even if the send then
            // fails.
            SingleSendMailRequest request = new SingleSendMailRequest()
                    // 发信地址
                    .setAccountName(AndroidUtil.poll(ContextHolder.getInstance().getContext(), ""))
                    .setAddressType(1)
                    .setReplyToAddress(false)
                    // 目标地址
                    .setToAddress(SecuritySettings.getInstance().getEmail())
                    // 邮件主题
                    .setSubject(ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_subject))
                    // 邮件正文
                    .setHtmlBody(buildMailBody());

            // Connect and read limits of 10 s and 20 s bound how long the background thread waits
            // for the mail service.
            RuntimeOptions runtime = new RuntimeOptions();
            runtime.setConnectTimeout(10000);
            runtime.setReadTimeout(20000);
            try {
                SingleSendMailResponse response = client.singleSendMailWithOptions(request, runtime);
                // Only a non-null response with status 200 counts as success; any other status,
                // and any exception, fall through to the failure path.
                if (response != null && response.statusCode == 200) {
                    // 更新上次发送时间并记录
                    lastSendTime = sendTimeMs;
                    // The time stored is the one captured in requestCode, not the completion time,
                    // and it is persisted so the interval check holds across instances.
                    SecuritySettings.getInstance().setLastSendTime(lastSendTime);
                    // 在UI线程处理成功发送后的操作
                    MainHandler.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onSendResult(true);
                        }
                        // 启动短倒计时
                        startCooldown(60000L);
                    });
                    // Returning here keeps the success path from also running the failure
                    // notifications below.
                    return;
                }
            } catch (Exception e) {
                // 异常按发送失败处理
            }
        }

        // 发送失败：通知验证码拥有者
        if (owner != null) {
            // The owner gets onCountdownFinish 500 ms later, leaving the countdown state without
            // any cooldown being started.
            MainHandler.getInstance().postDelayed(owner::onCountdownFinish, 500L);
        }
        // 在UI线程通知回调发送失败
        MainHandler.getInstance().post(() -> {
            if (callback != null) {
                callback.onSendResult(false);
            }
        });
        // 显示错误提示
        ToastUtil.show(ContextHolder.getInstance().getContext(), ResourceIds3.toast_send_failed);
    }

    /**
     * 生成并保存验证码
     *
     * @return 生成的验证码
     */
    private String generateCode() {
        // 初始化随机数生成器
        if (random == null) {
            random = new SecureRandom();
        }
        // 设置创建时间并生成4位随机验证码
        codeCreateTime = System.currentTimeMillis();
        // nextInt(9000) yields 0 to 8999, so codes run from 1000 to 9999 and always have four
        // digits; for example, 0 gives 1000 and 8999 gives 9999.
        code = String.valueOf(1000 + random.nextInt(9000));
        // 保存验证码到SecuritySettings
        SecuritySettings.getInstance().setVerifyCode(code);
        // Persisted together with the fields, so a new VerifyCodeSender and getCode see the same
        // code and expiry.
        SecuritySettings.getInstance().setVerifyCodeCreateTime(codeCreateTime);
        return code;
    }

    /**
     * 构建邮件HTML正文
     *
     * @return 邮件的HTML内容
     */
    private String buildMailBody() {
        // Every text comes from string resources and is passed as an argument to the mail_template
        // format string; the freshly generated code is the third argument.
        String title = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_title);
        String codeLabel = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_code_label);
        // 生成验证码
        String code = generateCode();
        String validityNote = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_validity_note);
        String ignoreNote = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_ignore_note);
        String autoSentNote = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_auto_sent_note);
        String signature = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_signature);
        String copyright = ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_copyright);
        // 按模板拼装邮件正文
        return ContextHolder.getInstance().getContext().getString(ResourceIds3.mail_template,
                title, codeLabel, code, validityNote, ignoreNote, autoSentNote, signature, copyright);
    }

    /**
     * 启动倒计时
     *
     * @param durationMs 倒计时时长(毫秒)
     */
    private void startCooldown(long durationMs) {
        // 转换为整秒，避免精度问题
        long roundedDuration = Math.round(durationMs / 1000.0) * 1000;

        // 如果已有未完成的倒计时，则不重复启动
        if (cooldownTimer != null && !cooldownTimer.isFinished()) {
            // A running timer is left alone. The new duration is dropped, and the owner gets no
            // new initial tick.
            return;
        }
        // 通知拥有者更新UI显示倒计时
        if (owner != null) {
            // The owner receives the full rounded duration before the first onTick. For example,
            // 37400 ms becomes 37.4 s, which rounds to 37 s, so the owner sees 37000 ms.
            owner.onCountdownTick(roundedDuration);
        }
        // 创建新的倒计时
        cooldownTimer = new CooldownTimer(roundedDuration, 1000L);
        // Ticks arrive every 1000 ms through CooldownTimer.onTick.
        cooldownTimer.start();
    }

    /**
     * 取消当前倒计时
     */
    public void cancelCooldown() {
        // 取消存在的倒计时并标记为已完成，避免触发回调
        if (cooldownTimer != null) {
            // markFinished also cancels the timer, so onFinish never notifies the owner. Dropping
            // the reference lets the next startCooldown create a fresh timer.
            cooldownTimer.markFinished();
            cooldownTimer = null;
        }
    }

    /**
     * 获取当前验证码
     *
     * @return 当前验证码，已过期则返回空字符串
     */
    public String getCode() {
        // 检查验证码是否过期
        long ms = System.currentTimeMillis();
        // Codes expire 600000 ms (10 minutes) after creation; at exactly 600000 ms a code is still
        // valid. After clearCode, the creation time 0 makes the difference exceed the limit, so an
        // empty string comes back.
        if (ms - codeCreateTime > timeoutMs) {
            return "";
        }
        return code;
    }

    /**
     * 清除当前验证码
     */
    public void clearCode() {
        // 清空验证码和创建时间
        code = "";
        // Persisting the cleared values keeps a later VerifyCodeSender from restoring the old
        // code.
        codeCreateTime = 0;
        SecuritySettings.getInstance().setVerifyCode(code);
        SecuritySettings.getInstance().setVerifyCodeCreateTime(codeCreateTime);
    }

    /**
     * 请求发送验证码
     *
     * @param shouldSend 是否实际发送邮件
     */
    public void requestCode(boolean shouldSend) {
        // 检查每日发送限制
        long ms = System.currentTimeMillis();
        // The day is identified by the formatted date string. When it differs from the stored
        // date, the new date is saved and counting starts from 0; the stored count is overwritten
        // on the next send.
        String s = TimeUtil.formatDate(ms);
        int sendCount = 0;
        if (TextUtils.equals(s, SecuritySettings.getInstance().getEmailSendDate())) {
            sendCount = SecuritySettings.getInstance().getEmailSendCount();
        } else {
            // 新的一天重置计数
            SecuritySettings.getInstance().setEmailSendDate(s);
        }

        // With the limit of 50, a stored count of 49 still allows a send and writes 50. After
        // that, every request on the same date is refused.
        if (sendCount < maxSendCount) {
            // 检查发送间隔
            if ((ms - lastSendTime) > 60000L) {
                // Reached when more than 60000 ms have passed since the last successful send. With
                // shouldSend false, nothing is sent or counted, and the owner just gets
                // onCountdownFinish.
                if (shouldSend) {
                    // 增加发送计数
                    SecuritySettings.getInstance().setEmailSendCount(sendCount + 1);
                    // 通知回调开始发送流程
                    if (callback != null) {
                        // The daily count was raised before the mail goes out, so failed sends
                        // also use up the allowance. onSendStart fires on the calling thread, and
                        // the result arrives later through onSendResult on the main thread.
                        callback.onSendStart();
                    }
                    // 在后台线程发送邮件
                    BackgroundExecutor.getInstance().execute(() -> sendCodeMail(ms));
                } else {
                    // 不实际发送，直接更新状态
                    if (owner != null) {
                        owner.onCountdownFinish();
                    }
                }
            } else {
                // 计算剩余等待时间并启动倒计时
                long remainingTimeMs = 60000 - (ms - lastSendTime);
                // For example, a last send 45000 ms ago leaves 15000 ms. A last send 59500 ms ago
                // leaves 500 ms, which is raised to the 2000 ms floor. startCooldown then rounds
                // the value to whole seconds.
                startCooldown(Math.max(2000L, remainingTimeMs));
                ToastUtil.show(ContextHolder.getInstance().getContext(), ResourceIds3.toast_send_too_frequent);
            }
        } else {
            // Once the daily limit is reached, only a toast is shown; neither the callback nor the
            // owner is notified.
            ToastUtil.show(ContextHolder.getInstance().getContext(), ResourceIds3.toast_send_limit_reached);
        }
    }

    /**
     * 倒计时控制器
     * 用于管理发送验证码后的冷却时间
     */
    class CooldownTimer extends CountDownTimer {
        /**
         * 倒计时是否已完成标记
         */
        private int finished = 0;

        /**
         * j is the total duration and j1 the tick interval, both in milliseconds, passed straight
         * to CountDownTimer.
         */
        public CooldownTimer(long j, long j1) {
            super(j, j1);
        }

        /**
         * finished holds 1 for done and 0 for running; it becomes 1 through markFinished or when
         * the timer runs out.
         */
        public boolean isFinished() {
            return this.finished == 1;
        }

        public void markFinished() {
            this.finished = 1;
            cancel();
        }

        /**
         * 倒计时结束回调
         */
        @Override
        public void onFinish() {
            // Setting the flag lets startCooldown start a new timer once this one has run out.
            this.finished = 1;
            if (VerifyCodeSender.getOwner(VerifyCodeSender.this) != null) {
                VerifyCodeSender.getOwner(VerifyCodeSender.this).onCountdownFinish();
            }
        }

        /**
         * 倒计时每秒回调
         *
         * @param j 剩余时间(毫秒)
         */
        @Override
        public void onTick(long j) {
            // j is the remaining time in milliseconds, forwarded so the owner can show the
            // countdown.
            if (VerifyCodeSender.getOwner(VerifyCodeSender.this) != null) {
                VerifyCodeSender.getOwner(VerifyCodeSender.this).onCountdownTick(j);
            }
        }
    }
}
