package app.gallery;

import app.security.SecuritySettings;

/**
 * 单例，保存锁定状态与安全级别（从 SecuritySettings 复制）。
 */
public class ViewConfig {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private volatile static ViewConfig instance;

    private int securityLevel;
    private int lockState;

    public static ViewConfig getInstance() {
        if (instance == null) {
            // The lock is the SecuritySettings class; the null check is repeated inside it so only
            // one instance is created.
            synchronized (SecuritySettings.class) {
                if (instance == null) {
                    instance = new ViewConfig();
                }
            }
        }
        return instance;
    }



    /**
     * Initial values are copied once from SecuritySettings; the setters change only this object.
     */
    private ViewConfig() {
        // 构造函数
        this.lockState = SecuritySettings.getInstance().getLockState();
        this.securityLevel = SecuritySettings.getInstance().getSecurityLevel();
    }


    public int getSecurityLevel() {
        return securityLevel;
    }

    public boolean isModeThree() {
        return lockState == 3;
    }

    public boolean isNotModeThree() {
        return lockState != 3;
    }

    public boolean isModeTwo() {
        return lockState == 2;
    }

    public boolean isModeOne() {
        return lockState == 1;
    }

    /**
     * Whether leaving the private area locks it at once: lock state 1. States 2 and 3 lock only
     * when the whole app comes back from the background (3 after a minute away).
     */
    public boolean isLockRequired() {
        return isModeOne();
    }

    public void setLockState(int state) {
        this.lockState = state;
    }

    public void setSecurityLevel(int level) {
        this.securityLevel = level;
    }
}
