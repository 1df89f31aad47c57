/*
 * Shows the overlay for double-tap or key seeking in the video player: each press adds one step of
 * seconds to a pending offset measured from the position captured on the first press.
 * showFastForward builds the offset, target and step labels, or warns once the start or end of the
 * video would be passed. It then schedules a fade. When the fade runs to its end, the overlay is
 * hidden and hide resets the accumulated state for the next burst of presses.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.task.TaskScheduler;

import app.time.TimeFormat;

import app.common.AppSettings;
import player.PlaybackController;

import util.ToastUtil;

public class FastForwardOverlay extends OverlayView {
    private AnimationDrawable frameAnimation;
    private View backwardIcon;
    private View forwardIcon;
    private View progressView;
    private FrameLayout container;
    private ObjectAnimator fadeAnimator;
    private TextView timeLabel;
    /**
     * Playback position captured on the first press; it is compared with step * presses * 1000, so
     * it is on the same scale as the video duration.
     */
    private long totalSeconds;
    /**
     * The constructor's 10 is replaced by the user setting when the view is first created.
     */
    private int stepSeconds;
    private TextView stepLabel;
    private TextView hintLabel;
    /**
     * Set when a fade starts and cleared by show; the fade's end listener only hides the overlay
     * while it is set.
     */
    private boolean animating;
    /**
     * Becomes false as soon as a fade starts, while isShowing stays true until the view is
     * actually removed.
     */
    private boolean shown;
    /**
     * Makes the next press capture a new starting position; hide sets it again.
     */
    private boolean firstTime;
    private final Runnable fadeRunnable;
    private int pressCount;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
        this.pressCount = 0;
        this.totalSeconds = 0;
        this.firstTime = true;
        this.stepSeconds = 10;
        this.fadeRunnable = () -> FastForwardOverlay.this.fadeOut();
    }

    /**
     * Fades the container out over 250 ms, stops the frame animation at the end and then detaches
     * the overlay.
     */
    private void fadeOut() {
        this.fadeAnimator = ObjectAnimator.ofFloat(this.container, "alpha", new float[]{1.0f, 0.0f});
        this.fadeAnimator.setDuration(250);
        this.fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (FastForwardOverlay.this.frameAnimation != null) {
                    FastForwardOverlay.this.frameAnimation.stop();
                }
                if (FastForwardOverlay.this.animating) {
                    FastForwardOverlay.this.hide();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                FastForwardOverlay.this.shown = false;
                FastForwardOverlay.this.animating = true;
            }
        });
        this.fadeAnimator.start();
    }

    // Accumulates the seek offset of repeated presses; returns false once the start or end is reached
    public boolean showFastForward(boolean rewind, boolean showPosition) {
        String hintText;
        String positionText;
        String timeText;
        String position;
        show();
        this.shown = true;
        this.container.setAlpha(1.0f);
        // With showPosition the progress panel replaces the direction icons; otherwise only the
        // icons and the offset are shown.
        this.progressView.setVisibility(showPosition ? View.VISIBLE : View.GONE);
        this.forwardIcon.setVisibility(showPosition ? View.GONE : View.VISIBLE);
        this.backwardIcon.setVisibility(showPosition ? View.GONE : View.VISIBLE);
        if (this.firstTime) {
            this.firstTime = false;
            this.totalSeconds = (long) PlaybackController.getInstance().getCurrentPosition();
        }
        this.pressCount++;
        boolean atLimit = true;
        if (rewind) {
            // Example rewind with a 10 s step, a start of 65000 and 3 presses: 65000 - 30000 =
            // 35000 > 0, so the offset reads the formatted 30000 and the target reads the
            // formatted 35000.
            if (this.totalSeconds - this.stepSeconds * this.pressCount * 1000L > 0) {
                String rewindOffset = "[-" + TimeFormat.format(this.stepSeconds * this.pressCount * 1000L) + "]";
                if (showPosition) {
                    String rewindStep = "-" + this.stepSeconds + "s";
                    position = TimeFormat.format(this.totalSeconds - this.stepSeconds * this.pressCount * 1000L);
                    timeText = rewindStep;
                } else {
                    position = "";
                    timeText = position;
                }
                String rewindPosition = position;
                atLimit = false;
                positionText = rewindPosition;
                hintText = timeText;
                timeText = rewindOffset;
            } else {
                // Rewinding past the start shows the whole distance back to zero as the offset and
                // toasts; pressCount is not reset here, so later presses stay at the limit.
                this.progressView.setVisibility(View.GONE);
                timeText = "[-" + TimeFormat.format((long) this.totalSeconds) + "]";
                ToastUtil.show(this.activity, ResourceIds3.seekReachedStart);
                positionText = "";
                hintText = positionText;
            }
        } else if (this.totalSeconds + this.stepSeconds * this.pressCount * 1000L < PlaybackController.getInstance().getCurrentVideo().getDuration()) {
            String forwardOffset = "[+" + TimeFormat.format(this.stepSeconds * this.pressCount * 1000L) + "]";
            if (showPosition) {
                String forwardStep = "+" + this.stepSeconds + "s";
                positionText = TimeFormat.format(this.totalSeconds + this.stepSeconds * this.pressCount * 1000L);
                hintText = forwardStep;
            } else {
                positionText = "";
                hintText = positionText;
            }
            atLimit = false;
            timeText = forwardOffset;
        } else {
            this.progressView.setVisibility(View.GONE);
            // At the end, the offset shows the distance left to the end, and pressCount is reset
            // to 0.
            timeText = "[+" + TimeFormat.format(PlaybackController.getInstance().getCurrentVideo().getDuration() - this.totalSeconds) + "]";
            ToastUtil.show(this.activity, ResourceIds3.seekReachedEnd);
            this.pressCount = 0;
            positionText = "";
            hintText = positionText;
        }
        this.timeLabel.setText(timeText);
        this.stepLabel.setText(positionText);
        this.hintLabel.setText(hintText);
        AnimationDrawable animationDrawable = this.frameAnimation;
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        // Scheduled under a fixed tag with a 600 ms delay, so the fade starts once presses stop
        // arriving.
        TaskScheduler.schedule("FastForwardOverlay", this.fadeRunnable, 600);
        // True means the offset was applied; false means a limit was reached and the caller got a
        // toast instead.
        return !atLimit;
    }

    public boolean isShown() {
        return this.shown;
    }

    @Override
    public void show() {
        // Cancels a fade that is still running so the container doesn't keep fading out after a
        // new press.
        ObjectAnimator objectAnimator = this.fadeAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
            this.animating = false;
        }
        super.show();
    }

    @Override
    protected View createView() {
        View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.overlayFastForward, null);
        this.timeLabel = (TextView) inflate.findViewById(ResourceIds2.seekOffsetText);
        this.stepLabel = (TextView) inflate.findViewById(ResourceIds2.seekPositionText);
        this.hintLabel = (TextView) inflate.findViewById(ResourceIds2.seekStepText);
        this.progressView = inflate.findViewById(ResourceIds2.seekProgress);
        this.forwardIcon = inflate.findViewById(ResourceIds2.seekForwardIcon);
        this.backwardIcon = inflate.findViewById(ResourceIds2.seekBackwardIcon);
        // The seek animation is the ImageView's background and must be an AnimationDrawable, or
        // this cast fails.
        this.frameAnimation = (AnimationDrawable) ((ImageView) inflate.findViewById(ResourceIds2.seekAnimation)).getBackground();
        this.container = (FrameLayout) inflate.findViewById(ResourceIds2.seekContainer);
        this.stepSeconds = AppSettings.getInstance().getFastForwardSeconds();
        return inflate;
    }

    @Override
    public void hide() {
        // Resets the accumulated presses and the captured position, so the next burst starts from
        // the current playback position.
        this.pressCount = 0;
        this.totalSeconds = 0;
        this.firstTime = true;
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0);
    }

    @Override
    protected boolean needsTouchBlocker() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
