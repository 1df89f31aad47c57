package event;

/**
 * A search suggestion was clicked; the typed search text is saved.
 */
public class ClickEvent {

    public static ClickEvent create() {
        return new ClickEvent();
    }
}
