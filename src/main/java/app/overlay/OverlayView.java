/*
 * Base class for the video player's overlays: the view is built lazily on the first show, then
 * attached to the activity's overlay container and removed on hide. Subclasses supply the view
 * through createView. They can change the size, background, whether the overlay swallows touches,
 * and how the lifecycle hooks behave. Whether an overlay is showing depends only on whether its
 * view currently has a parent.
 */
package app.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.activity.VideoPlayActivity;

import util.DensityUtils;
import app.common.ViewUtils;

public abstract class OverlayView {
    protected View contentView;
    protected VideoPlayActivity activity;

    public OverlayView(VideoPlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds the view as the last child, so it is drawn above everything already in the container.
     */
    protected void addToParent() {
        FrameLayout frameLayout = (FrameLayout) this.activity.getOverlayContainer();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
        layoutParams.gravity = 17;
        frameLayout.addView(this.contentView, frameLayout.getChildCount());
    }

    protected abstract View createView();

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Repeated calls are harmless: the view, touch handling and background are set up once, and
     * the view is only re-added when it has been detached.
     */
    public void show() {
        if (this.contentView == null) {
            this.contentView = createView();
            if (needsTouchBlocker()) {
                // When enabled, this listener consumes every touch so gestures don't reach the
                // player underneath.
                this.contentView.setOnTouchListener(new android.view.View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }
            if (shouldApplyBackground()) {
                ViewUtils.setBackground(this.contentView, createBackground());
            }
        }
        if (this.contentView.getParent() == null) {
            addToParent();
        }
    }

    /**
     * Does nothing if the view was never created or is already detached.
     */
    public void hide() {
        if (isShowing()) {
            ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
        }
    }

    /**
     * The default background is a rounded box with a 4 dp corner radius, converted to pixels for
     * the device density.
     */
    protected Drawable createBackground() {
        int radius = DensityUtils.dpToPx(this.activity, 4.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(1711276032);
        gradientDrawable.setCornerRadius((float) radius);
        return gradientDrawable;
    }

    protected int getHeight() {
        return -1;
    }

    protected int getWidth() {
        return -1;
    }

    protected boolean needsTouchBlocker() {
        return false;
    }

    public boolean isShowing() {
        View contentView = this.contentView;
        return contentView != null && contentView.getParent() != null;
    }

    protected boolean shouldApplyBackground() {
        return true;
    }
}
