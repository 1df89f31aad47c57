package event;

/**
 * Sort or display settings changed; lists reload.
 */
public class UpdateEvent {

    public static UpdateEvent create() {
        return new UpdateEvent();
    }
}
