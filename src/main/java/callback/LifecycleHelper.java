package callback;

/**
 * What a screen lends to the dialogs and popups it opens: it is told when one shows and when it
 * goes away (to hide and show its own overlays), and it says whether the dialog must keep the
 * system bars hidden as the screen does.
 */
public interface LifecycleHelper {

    /**
     * A dialog or popup opened with this helper is now showing.
     */
    void onShow();

    /**
     * That dialog or popup has been dismissed.
     */
    void onDismiss();

    /**
     * The screen hides the navigation bar (sticky immersive), so the dialog window must too.
     */
    boolean isImmersive();

    /**
     * The same question as {@link #isImmersive()}, under the name the text input dialog asks it.
     */
    default boolean isFullScreen() {
        return isImmersive();
    }

    /**
     * Whether the file-operation screens opened from here take the dark look: a screen that hides
     * the system bars is a dark full-screen view.
     */
    default boolean useDarkTheme() {
        return isImmersive();
    }
}
