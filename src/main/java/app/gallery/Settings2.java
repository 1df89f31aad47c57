package app.gallery;

/**
 * Process-wide switches read by the preview, editor and video screens.
 */
public class Settings2 {
    /**
     * Set once the "remove ads" purchase is owned; blocks the editor's banner, native and
     * interstitial ads.
     */
    public static boolean adsRemoved = false;

    /**
     * Immersive preview: the navigation bar hides with the preview overlays and the show/hide
     * view pairs run.
     */
    public static boolean enabled = true;

    public static boolean fullscreenEnabled = false;

    /**
     * Shows the system bars again when the trash preview regains focus after a refresh.
     */
    public static boolean restoreSystemBars = true;

    public static boolean showDivider = false;
}
