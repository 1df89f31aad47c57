package verify;

/**
 * The screen that shows the resend countdown of a verification code
 * ({@link app.security.VerifyCodeSender}).
 */
public interface CodeOwner {

    /**
     * Time left before a code may be sent again, in milliseconds.
     */
    void onCountdownTick(long millisLeft);

    /**
     * A code may be sent again.
     */
    void onCountdownFinish();
}
