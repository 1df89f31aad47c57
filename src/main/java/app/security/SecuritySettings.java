/*
 * Singleton preference store, backed by the security_sp file, for lock and email-verification
 * data: the email, the verification code with its creation and last-send times, the daily send
 * count and date, error counts and the lock state. Every lock-state write is also copied to
 * ViewConfig. The security level is not stored here: it is written to ViewConfig and ConfigStore
 * and read back from ConfigStore.
 */
package app.security;

import app.common.AppSettings;
import app.common.ConfigStore;

import app.gallery.ViewConfig;

import app.prefs.BasePrefs;

public class SecuritySettings extends BasePrefs {

    private static volatile SecuritySettings instance = null;

    private SecuritySettings() {
        super("security_sp");
    }

    /**
     * 根据存储的配置确定锁定状态并保存
     * @return 锁定状态：1、2或3
     */
    private int determineLockState() {
        // Maps the AppSettings lock options to a state. Leave-folder gives 1 whatever exit-app
        // says, exit-app alone gives 2, and neither gives 3. The result is saved through
        // setLockState, so later reads return the stored value instead of deriving it again.
        int lockState;

        if (AppSettings .getInstance().isLockWhenLeaveFolder()) {
            lockState = 1;
        } else if (AppSettings .getInstance().isLockWhenExitApp() && !AppSettings .getInstance().isLockWhenLeaveFolder()) {
            lockState = 2;
        } else {
            lockState = 3;
        }

        setLockState(lockState);
        return lockState;
    }

    /**
     * 获取SecuritySettings单例实例
     * @return SecuritySettings的单例对象
     */
    public static SecuritySettings getInstance() {
        if (instance == null) {
            synchronized (SecuritySettings.class) {
                if (instance == null) {
                    // Created lazily under the class lock; the volatile field ensures other
                    // threads never see a partly built instance.
                    instance = new SecuritySettings();
                }
            }
        }
        return instance;
    }

    public long getVerifyCodeCreateTime() {
        return getLong("key_verify_code_create_time", 0L);
    }

    public int getVerifyCodeErrorCount() {
        return getInt("key_verify_code_error_count", 0);
    }

    /**
     * Nothing goes into security_sp here; getSecurityLevel reads the value back from ConfigStore.
     */
    public void setSecurityLevel(int i) {
        ViewConfig viewConfig = ViewConfig.getInstance();
        viewConfig.setSecurityLevel(i);
        ConfigStore.getInstance().setSecurityLevel(i);
    }

    public void setDisableVerifyCodeTime(long j) {
        putLong("key_disable_verify_code_time", j);
    }

    public void setEmail(String email) {
        // Compared with the stored address. A different address clears the code, its creation time
        // and the last send time, so an old code is dropped and the 60-second interval restarts.
        // The daily send count and date are kept.
        String oldEmail = getEmail();
        putString("key_email", email);
        if (!oldEmail.equals(email)) {
            setVerifyCodeCreateTime(0L);
            setLastSendTime(0L);
            setVerifyCode("");
        }
    }

    public void setErrorCount(int i) {
        putInt("key_error_count", i);
    }

    public void setLastSendTime(long j) {
        putLong("key_last_send_time", j);
    }

    /**
     * Writes the value and mirrors it to ViewConfig, so both stay in step.
     */
    public void setLockState(int i) {
        putInt("key_lock_state", i);
        ViewConfig viewConfig = ViewConfig.getInstance();
        viewConfig.setLockState(i);
    }

    public void setEmailSendCount(int i) {
        putInt("key_email_send_count", i);
    }

    public void setEmailSendDate(String string) {
        putString("key_email_send_date", string);
    }

    public void setVerifyCode(String string) {
        putString("key_verify_code", string);
    }

    public void setVerifyCodeCreateTime(long j) {
        putLong("key_verify_code_create_time", j);
    }

    public void setVerifyCodeErrorCount(int i) {
        putInt("key_verify_code_error_count", i);
    }

    public long getDisableVerifyCodeTime() {
        return getLong("key_disable_verify_code_time", 0L);
    }

    public String getEmail() {
        return getString("key_email", "");
    }

    public int getErrorCount() {
        return getInt("key_error_count", 0);
    }

    public long getLastSendTime() {
        return getLong("key_last_send_time", 0L);
    }

    public int getLockState() {
        // 0 means no state has been stored yet. The first read derives one from AppSettings and
        // stores it; for example, with neither lock option set, the read returns and saves 3.
        int i = getInt("key_lock_state", 0);
        return i == 0 ? determineLockState() : i;
    }

    public int getSecurityLevel() {
        ConfigStore config = ConfigStore.getInstance();
        return config.getSecurityLevel();
    }

    public int getEmailSendCount() {
        return getInt("key_email_send_count", 0);
    }

    public String getEmailSendDate() {
        // VerifyCodeSender compares this with today's formatted date to decide whether the stored
        // send count still applies.
        return getString("key_email_send_date", "");
    }

    public String getVerifyCode() {
        return getString("key_verify_code", "");
    }
}
