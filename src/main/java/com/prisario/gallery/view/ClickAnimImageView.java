/*
 * An image view whose tap feedback runs in two stages. bounce shrinks a view to PRESSED_SCALE over
 * HALF_DURATION ms, and its end action grows the view back to full size over the same time. Every
 * public play, start or reset method here ends in playClickAnimation. bounce is static and
 * package-visible so that other views in this package, such as GroupCoverView, can run it on
 * themselves.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that gives a short shrink-and-return bounce when tapped.
 */
public class ClickAnimImageView extends AppCompatImageView {
    static final float PRESSED_SCALE = 0.9f;
    static final long HALF_DURATION = 100L;

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shrinks the view a little and brings it back to full size.
     */
    static void bounce(View view) {
        // Cancelling and snapping back to scale 1 first makes a tap during a running bounce start
        // again from full size, rather than shrinking from a half-shrunk scale.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(HALF_DURATION)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start())
                .start();
    }

    public void playClickAnimation() {
        bounce(this);
    }

    public void playClickAnim() {
        playClickAnimation();
    }

    public void playAnimation() {
        playClickAnimation();
    }

    public void performClickAnim() {
        playClickAnimation();
    }

    public void startClickAnim() {
        playClickAnimation();
    }

    public void startClickAnimation() {
        playClickAnimation();
    }

    public void resetPressState() {
        playClickAnimation();
    }
}
