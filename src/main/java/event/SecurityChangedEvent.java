package event;

/**
 * The security question was saved.
 */
public class SecurityChangedEvent {

    public static SecurityChangedEvent create() {
        return new SecurityChangedEvent();
    }
}
