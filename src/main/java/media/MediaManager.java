package media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Animates the full-screen preview in and out: the pages grow and fade in on entering, and shrink
 * and fade out on leaving. The listener hears when each animation has finished.
 */
public class MediaManager {

    public interface Listener {
        /**
         * The enter animation has finished.
         */
        void onShow();

        /**
         * The exit animation has finished; the preview may now be hidden.
         */
        void onHide();
    }

    private static final long DURATION = 250;
    private static final float SMALL_SCALE = 0.85f;

    private final Activity activity;
    private final Listener listener;

    public MediaManager(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The scale view is the stand-in picture used while dragging the preview away; it is hidden
     * while the pages come in.
     */
    public void animateEnter(View scaleView, ViewPager2 pager) {
        if (scaleView != null) {
            scaleView.setVisibility(View.GONE);
        }
        pager.animate().cancel();
        pager.setAlpha(0f);
        pager.setScaleX(SMALL_SCALE);
        pager.setScaleY(SMALL_SCALE);
        pager.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pager.animate().setListener(null);
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                })
                .start();
    }

    public void animateExit(ViewPager2 pager) {
        pager.animate().cancel();
        pager.animate()
                .alpha(0f)
                .scaleX(SMALL_SCALE)
                .scaleY(SMALL_SCALE)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pager.animate().setListener(null);
                        // The pages are put back to full size so the next show starts clean.
                        pager.setAlpha(1f);
                        pager.setScaleX(1f);
                        pager.setScaleY(1f);
                        if (listener != null) {
                            listener.onHide();
                        }
                    }
                })
                .start();
    }
}
