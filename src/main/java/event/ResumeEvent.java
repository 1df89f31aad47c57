package event;

/**
 * The main screen was resumed.
 */
public class ResumeEvent {

    public static ResumeEvent create() {
        return new ResumeEvent();
    }
}
