package lifecycle;

/**
 * Told when a fragment's view is destroyed and when the fragment is resumed.
 */
public interface VisibilityListener {
    void onViewDestroyed();

    void onViewResumed();
}
