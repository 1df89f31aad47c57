package verify;

/**
 * Told when a verification-code mail starts going out and whether it went
 * ({@link app.security.VerifyCodeSender}).
 */
public interface CodeCallback {

    void onSendStart();

    void onSendResult(boolean success);
}
