/*
 * Shows a speed overlay while playback is temporarily forced to 2x, and puts back the previous
 * speed afterwards. applySpeed remembers the current speed, switches to 2x and shows the overlay.
 * restoreSpeed applies the remembered speed again and hides it. The label box sits 100 dp from the
 * top in portrait and 48 dp in landscape, and is repositioned whenever the configuration changes.
 */
package app.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.VideoPlayActivity;

import player.PlaybackController;

import util.DensityUtils;
import util.ScreenUtils;
import app.common.ViewUtils;

public class SpeedOverlay extends OverlayView {
    private LinearLayout layout;
    private float speed;

    public SpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.overlaySpeed, null);
        this.layout = (LinearLayout) inflate.findViewById(ResourceIds2.speedLayout);
        // Changes the inflated layout's own params, so the top margin depends on the orientation
        // at the time the view is created.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.layout.getLayoutParams();
        if (ScreenUtils.isPortrait(this.activity)) {
            layoutParams.topMargin = DensityUtils.dpToPx(this.activity, 100.0f);
        } else {
            layoutParams.topMargin = DensityUtils.dpToPx(this.activity, 48.0f);
        }
        this.layout.setLayoutParams(layoutParams);
        ViewUtils.setBackground(this.layout, createSpeedBackground());
        return inflate;
    }

    /**
     * Keeps the base class's 4 dp rounded shape but with color 0 instead of the base fill.
     */
    @Override
    protected Drawable createBackground() {
        int radius = DensityUtils.dpToPx(this.activity, 4.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0);
        gradientDrawable.setCornerRadius((float) radius);
        return gradientDrawable;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Skipped until the view exists; the margins match the portrait and landscape values
        // chosen in createView.
        View view = this.layout;
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (configuration.orientation == 1) {
                layoutParams.topMargin = DensityUtils.dpToPx(this.activity, 100.0f);
            } else {
                layoutParams.topMargin = DensityUtils.dpToPx(this.activity, 48.0f);
            }
            this.layout.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(configuration);
    }

    public void restoreSpeed() {
        // Restores only while the overlay is showing, so a call without a matching applySpeed
        // leaves the speed unchanged.
        if (isShowing()) {
            PlaybackController.getInstance().setSpeed(this.speed);
            hide();
        }
    }

    protected Drawable createSpeedBackground() {
        // The 20 dp radius gives the label box rounded ends.
        int radius = DensityUtils.dpToPx(this.activity, 20.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-434365412);
        gradientDrawable.setCornerRadius((float) radius);
        return gradientDrawable;
    }

    public void applySpeed() {
        // The current speed must be saved before forcing 2x, or restoreSpeed would have nothing to
        // return to.
        this.speed = PlaybackController.getInstance().getSpeed();
        PlaybackController.getInstance().setSpeed(2.0f);
        show();
    }
}
