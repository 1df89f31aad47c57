package event;

/**
 * The sort order of the private folders or grid changed.
 */
public class PrivacySortChangeEvent {

    public static PrivacySortChangeEvent create() {
        return new PrivacySortChangeEvent();
    }
}
