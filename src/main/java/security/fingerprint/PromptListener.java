/*
 * Callbacks for a prompt being dismissed, changing status, showing text or failing.
 */
package security.fingerprint;

public interface PromptListener {
    void onPromptDismiss();
    void onPromptStatus(int status);
    void onPromptText(String text);
    void onPromptError(int code);
}
