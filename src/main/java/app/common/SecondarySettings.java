package app.common;

import app.prefs.BasePrefs;

/**
 * The second preferences file, "secondary_sp": the two lock passwords (slots A and B), the
 * security question and its answer, and the flags and counts that AppSettings forwards here.
 * Strings read as null until written, and writing null clears them.
 */
public class SecondarySettings extends BasePrefs {
    private static volatile SecondarySettings instance;

    private SecondarySettings() {
        super("secondary_sp");
    }

    public static SecondarySettings getInstance() {
        if (instance == null) {
            synchronized (SecondarySettings.class) {
                if (instance == null) {
                    instance = new SecondarySettings();
                }
            }
        }
        return instance;
    }

    public String getPasswordA() {
        return getString("key_password_a", null);
    }

    public void setPasswordA(String password) {
        putString("key_password_a", password);
    }

    public String getPasswordB() {
        return getString("key_password_b", null);
    }

    public void setPasswordB(String password) {
        putString("key_password_b", password);
    }

    /**
     * The security answer.
     */
    public String getSecurityAnswer() {
        return getString("key_security_answer", null);
    }

    public void setSecurityAnswer(String answer) {
        putString("key_security_answer", answer);
    }

    /**
     * The security question.
     */
    public String getSecurityQuestion() {
        return getString("key_security_question", null);
    }

    public void setSecurityQuestion(String question) {
        putString("key_security_question", question);
    }

    public boolean hasStoredFlagA() {
        return getBoolean("key_flag_a", false);
    }

    /**
     * The flag of the settings screen's stored-flag switch; it also picks English collation and
     * locale (AlbumHelper, the locale provider).
     */
    public boolean isStoredFlag() {
        return getBoolean("key_flag", false);
    }

    public void setStoredFlag(boolean flag) {
        putBoolean("key_flag", flag);
    }

    public boolean hasStoredFlagB() {
        return getBoolean("key_flag_b", false);
    }

    public void setStoredFlagB(boolean flagB) {
        putBoolean("key_flag_b", flagB);
    }

    public int getStoredCountA() {
        return getInt("key_count_a", 0);
    }

    public void setStoredCountA(int numberA) {
        putInt("key_count_a", numberA);
    }

    public int getStoredCountB() {
        return getInt("key_count_b", 0);
    }

    public void setStoredCountB(int numberB) {
        putInt("key_count_b", numberB);
    }

    public int getStoredCountC() {
        return getInt("key_count_c", 0);
    }

    public void setStoredCountC(int numberC) {
        putInt("key_count_c", numberC);
    }
}
