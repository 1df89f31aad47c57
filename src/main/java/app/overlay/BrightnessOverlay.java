/*
 * Shows a brightness overlay during the video player's swipe gesture and applies each change to
 * the activity window at once. The seek bar holds the current level as a fraction of its max,
 * which addToParent seeds from the window or system brightness. onBrightnessSeek shifts that
 * fraction by a gesture delta, clamps it, and updates the window, label and icon. scheduleHide
 * then removes the overlay after a short delay, unless a new seek cancels it first.
 */
package app.overlay;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.play.view.SeekBarNoThumb;

import app.common.ViewUtils;
import app.common.WindowUtils;

import androidx.core.math.MathUtils;

import util.Logger;

public class BrightnessOverlay extends OverlayView {
    private ImageView icon;
    private SeekBarNoThumb seekBar;
    private TextView text;
    /**
     * Posted on the seek bar so that a later seek can remove it with removeCallbacks and keep the
     * overlay up while the gesture continues.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            BrightnessOverlay.this.hide();
        }
    };

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void setActivityBrightness(Activity activity, float brightness) {
        // -1 is skipped, so a "no value" brightness leaves the window as it is.
        if (brightness != -1.0f) {
            WindowUtils.setBrightness(activity, brightness, true);
        }
    }

    public void onBrightnessSeek(float delta) {
        show();
        this.seekBar.removeCallbacks(this.hideRunnable);
        // Works on fractions, not raw progress. With a max of 100, progress 40 and a delta of
        // 0.15, the level becomes 0.55, the bar is set to 55, the label reads 55% and the high
        // icon is chosen.
        float progress = (((float) this.seekBar.getProgress()) / ((float) this.seekBar.getMax())) + delta;
        float brightness = MathUtils.clamp(progress, 0.0f, 1.0f);
        this.seekBar.setProgress((int) (((float) this.seekBar.getMax()) * brightness));
        // Any level below 0.01 truncates to 0 and shows the minimum label instead of "0%".
        int percent = (int) (brightness * 100.0f);
        String str = percent == 0 ? activity.getString(ResourceIds3.brightness) + ":" + this.activity.getString(ResourceIds3.brightnessMin) : activity.getString(ResourceIds3.brightness) + ":" + percent + "%";
        WindowUtils.setBrightness(this.activity, brightness, true);
        this.text.setText(str);
        int iconRes = iconForBrightness(brightness);
        if (iconRes != 0) {
            this.icon.setImageResource(iconRes);
        } else {
            this.icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addToParent() {
        super.addToParent();
        // Runs each time the view is attached, so the bar starts from the window's real brightness
        // rather than from a value left over from an earlier gesture.
        this.seekBar.setProgress((int) (readScreenBrightness() * ((float) this.seekBar.getMax())));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.overlayBrightness, null);
        this.icon = (ImageView) inflate.findViewById(ResourceIds2.brightnessIcon);
        this.text = (TextView) inflate.findViewById(ResourceIds2.brightnessText);
        SeekBarNoThumb seekBarNoThumb = (SeekBarNoThumb) inflate.findViewById(ResourceIds2.brightnessProgress);
        this.seekBar = seekBarNoThumb;
        seekBarNoThumb.setProgressColor(ViewUtils.getThemeColor(this.activity));
        return inflate;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected int getHeight() {
        return -2;
    }

    @Override
    protected int getWidth() {
        return -2;
    }

    @Override
    protected boolean shouldApplyBackground() {
        return false;
    }

    /**
     * The 700 ms delay lets quick repeated swipes reuse the same overlay. Without a seek bar, the
     * view was never created, so it hides at once.
     */
    public void scheduleHide() {
        View view = this.seekBar;
        if (view != null) {
            view.postDelayed(this.hideRunnable, 700);
        } else {
            hide();
        }
    }

    /**
     * Levels from 0 up to just under 0.5 get the low icon; 0.5 and above get the high one.
     */
    protected int iconForBrightness(float f) {
        if (f < 0.5f) {
            return ResourceIds.brightnessLow;
        }
        return ResourceIds.brightnessHigh;
    }

    protected float readScreenBrightness() {
        float f;
        Window window = this.activity.getWindow();
        if (window == null || window.getAttributes() == null) {
            f = -1.0f;
        } else {
            // Scales the 0..1 window value to the 0..255 range used by the system setting, so both
            // sources can share the final division.
            f = window.getAttributes().screenBrightness * 255.0f;
        }
        // A window brightness of -1 means "not overridden": fall back to the system setting
        if (f == -255.0f) {
            // The system setting is read on the same 0..255 scale, with 1 as the default when it
            // is absent; on failure f stays at -255 and the result is negative.
            try {
                f = (float) Settings.System.getInt(this.activity.getContentResolver(), "screen_brightness", 1);
            } catch (Exception e) {
                if (Logger.debug) {
                    e.printStackTrace();
                }
            }
        }
        // A missing window or missing attributes makes the bar start at 0.
        if (f == -1.0f) {
            return 0.0f;
        }
        return f / 255.0f;
    }
}
