/*
 * Fades the overlay's top bar, side panels and bottom panel together, each over the same 250 ms,
 * and fetches the four views afresh from the overlay on every call. A hide ends with the panel
 * gone but back at full alpha, so a later plain setVisibility call shows it opaque.
 */
package z9;

import android.view.View;

import com.prisario.gallery.module.video.play.view.VideoOverlayView;

/**
 * Fades the four control panels of the player overlay in and out.
 */
public class ControlsHelper {
    private static final long DURATION = 250;
    private final VideoOverlayView overlay;

    public ControlsHelper(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    private View[] panels() {
        return new View[]{overlay.getTopBar(), overlay.getLeftPanel(), overlay.getRightPanel(), overlay.getBottomPanel()};
    }

    public void animateShow() {
        for (View panel : panels()) {
            // Cancelling first stops a running fade-out, so its end action cannot set the panel
            // GONE after it has been shown again.
            panel.animate().cancel();
            panel.setVisibility(View.VISIBLE);
            panel.setAlpha(0f);
            panel.animate().alpha(1f).setDuration(DURATION).start();
        }
    }

    /**
     * Each panel is gone once it has faded out.
     */
    public void animateHide() {
        for (View panel : panels()) {
            panel.animate().cancel();
            panel.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
                panel.setVisibility(View.GONE);
                panel.setAlpha(1f);
            }).start();
        }
    }

    /**
     * A cancelled fade runs no end action, so a panel can be left visible at partial alpha;
     * resetPanels restores those panels.
     */
    public void cancelAnimations() {
        for (View panel : panels()) {
            panel.animate().cancel();
        }
    }

    /**
     * Panels stopped halfway are shown fully again.
     */
    public void resetPanels() {
        for (View panel : panels()) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.animate().cancel();
                panel.setAlpha(1f);
            }
        }
    }
}
