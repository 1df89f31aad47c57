package event;

/**
 * An item left or entered the privacy area.
 */
public class PrivacyChangeEvent {
}
