package event;

/**
 * The privacy tab was shown or hidden.
 */
public class HidePrivacyTabEvent {
}
