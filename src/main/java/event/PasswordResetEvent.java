package event;

/**
 * The password was changed or reset.
 */
public class PasswordResetEvent {

    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
