package event;

/**
 * The album view-as setting changed; listMode is true for the list layout.
 */
public class LockPrivateEvent2 {
    public boolean listMode;

    public static LockPrivateEvent2 create(boolean listMode) {
        LockPrivateEvent2 event = new LockPrivateEvent2();
        event.listMode = listMode;
        return event;
    }
}
