package listener;

/**
 * Told by a preview image view when the user turns the picture on screen, so the turn can be
 * queued and later written to the file.
 */
public interface RotateListener {

    /**
     * The picture on screen was turned by this many degrees (a multiple of 90).
     */
    void onRotate(int degrees);

    /**
     * The on-screen turning has ended (the page was reset or left).
     */
    void onRotateCancel();
}
