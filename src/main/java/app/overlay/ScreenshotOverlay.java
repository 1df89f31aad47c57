/*
 * Shows a player screenshot shrinking and fading toward the bottom of the screen while a
 * background task saves it as a PNG. showScreenshot is the entry point: it attaches the overlay,
 * starts the save and starts the animation. When the 700 ms animation ends, the image view is
 * removed and the overlay is hidden one second later. The bitmap is held only until hide clears
 * it.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.VideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;

import executor.BackgroundExecutor;
import app.task.TaskScheduler;

import video.OverlayModeNames;

import app.common.DateFormatter;
import util.DensityUtils;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ScreenUtils;
import util.ToastUtil;

public class ScreenshotOverlay extends OverlayView {
    private FrameLayout container;
    private Bitmap screenshot;

    public ScreenshotOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void scheduleDismiss() {
        TaskScheduler.schedule("detachFromWindow", new Runnable() {
            @Override
            public void run() {
                ScreenshotOverlay.this.hide();
            }
        }, 1000);
    }

    /**
     * Runs off the UI thread; the message text is looked up first because only the string, not a
     * resource lookup, is needed inside the task.
     */
    private void saveScreenshot(final Bitmap bitmap) {
        final String string = this.activity.getString(ResourceIds3.screenshotSavedTo);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {
                    // Names the file by timestamp to the second, so two captures in the same
                    // second share a path.
                    String fileName = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss") + ".png";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots/" + fileName;
                    // Toasts the full save path after 300 ms; this is scheduled before the file is
                    // written.
                    TaskScheduler.schedule("toast", new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage(ScreenshotOverlay.this.activity, string + path);
                        }
                    }, 300);
                    FileUtils.ensureFile(path, true);
                    try {
                        fileOutputStream = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        // Asks the media scanner to index the new file so it appears in galleries.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(new File(path)));
                        ScreenshotOverlay.this.activity.sendBroadcast(intent);
                    } catch (Exception e) {
                        Logger.logError("CaptureOverlay", e);
                        ToastUtil.show(ScreenshotOverlay.this.activity, ResourceIds3.screenshotFailed);
                    } catch (Throwable th) {
                        IoUtils.closeQuietly(fileOutputStream);
                        throw th;
                    }
                    IoUtils.closeQuietly(fileOutputStream);
                } catch (Exception e2) {
                    Logger.logError("CaptureOverlay", e2);
                    ToastUtil.show(ScreenshotOverlay.this.activity, ResourceIds3.screenshotFailed);
                }
            }
        });
    }

    private void animateOut() {
        final ImageView imageView = new ImageView(this.activity);
        // Sizes the temporary image to the player's current display size and centres it, so the
        // animation starts over the video frame.
        float[] size = OverlayModeNames.getDisplaySize(this.activity, this.activity.getDisplayMode());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) size[0], (int) size[1]);
        layoutParams.gravity = 17;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(this.screenshot);
        this.container.addView(imageView);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1.0f, 0.0f});
        // Moves the image down by half the screen height minus 120 dp. For example, a 2000 px
        // screen at density 3 gives 1000 - 360 = 640 px.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(imageView, "translationY", new float[]{0.0f, (float) ((ScreenUtils.getScreenHeight(this.activity) / 2) - DensityUtils.dpToPx(this.activity, 120.0f))});
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(new Animator[]{alphaAnimator, scaleXAnimator, scaleYAnimator, translateAnimator});
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ScreenshotOverlay.this.container.removeView(imageView);
                ScreenshotOverlay.this.scheduleDismiss();
                super.onAnimationEnd(animator);
            }
        });
        animatorSet.start();
    }

    public void showScreenshot(Bitmap bitmap) {
        // A null bitmap only shows a failure toast; nothing is shown or saved.
        if (bitmap == null) {
            ToastUtil.show(this.activity, ResourceIds3.captureFailed);
            return;
        }
        show();
        // Stored before animateOut, which reads this field rather than the parameter.
        this.screenshot = bitmap;
        saveScreenshot(bitmap);
        animateOut();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.overlayCapture, null);
        this.container = (FrameLayout) inflate.findViewById(ResourceIds2.captureContainer);
        return inflate;
    }

    @Override
    public void hide() {
        super.hide();
        // Drops the bitmap reference once the overlay is gone.
        this.screenshot = null;
    }

    @Override
    protected boolean needsTouchBlocker() {
        return super.needsTouchBlocker();
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }
}
