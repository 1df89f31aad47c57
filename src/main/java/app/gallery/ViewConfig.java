package app.gallery;

import app.security.SecuritySettings;

/**
 * 视图配置单例，保存列表的显示模式与列数。
 */
public class ViewConfig {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private volatile static ViewConfig instance;

    private int securityLevel;
    private int viewMode;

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
        this.viewMode = SecuritySettings.getInstance().getLockState();
        this.securityLevel = SecuritySettings.getInstance().getSecurityLevel();
    }


    public int getSecurityLevel() {
        return securityLevel;
    }

    public boolean isModeThree() {
        return viewMode == 3;
    }

    public boolean isNotModeThree() {
        return viewMode != 3;
    }

    public boolean isModeTwo() {
        return viewMode == 2;
    }

    public boolean isModeOne() {
        return viewMode == 1;
    }

    /**
     * Whether leaving the private area locks it at once: lock state 1. States 2 and 3 lock only
     * when the whole app comes back from the background (3 after a minute away).
     */
    public boolean isLockRequired() {
        return isModeOne();
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public void setSecurityLevel(int level) {
        this.securityLevel = level;
    }
}
