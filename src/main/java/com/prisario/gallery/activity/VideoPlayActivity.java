/*
 * The player screen drives and mirrors PlaybackController, a shared singleton. It hands the
 * TextureView's surface to the controller, turns overlay commands (speed, lock, share, rotation,
 * capture) and gesture results (seek, brightness, hold for speed) into controller or overlay
 * calls, and refreshes the subtitle view from EventBus events on the main thread. handleIntent
 * closes the screen when there is no current video; otherwise it sets full-screen mode, and
 * initView wires the views and may start playback. Speed mode, lock, rotation and the wasPlaying
 * flag belong to this activity alone. On finishing, it saves the position and stops playback if
 * still in full-screen mode.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.ContinuePlayView;
import com.prisario.gallery.module.video.play.view.VideoControlListener;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.AppSettings;
import app.common.ImageActions;
import app.dialog.DialogHelper;
import app.overlay.BrightnessOverlay;
import app.overlay.FastForwardOverlay;
import app.overlay.ScreenshotOverlay;
import app.overlay.SpeedOverlay;
import app.resources.R;
import app.time.TimeFormat;
import display.TrackInfo;
import event.MediaDisplayEvent;
import event.MediaPlayStateEvent;
import event.MediaPreparedEvent;
import event.SubtitleDownloadEvent;
import event.SubtitleLoadResultEvent;
import event.VideoChangedEvent;
import event.VideoProgressEvent;
import gesture.VideoTouchListener;
import player.PlaybackController;
import subtitles.AlbumMigrator;
import video.OverlayModeNames;
import video.PlayerState;

/**
 * The full-screen video player. It shows the video that PlaybackController plays, with the
 * control overlay, gestures (tap: controls, double tap: seek, hold: double speed, drag on the left
 * half: brightness) and the capture of the current frame. Leaving it to the background keeps the
 * video playing (VideoPlayService shows it in a notification); closing it ends playback, unless
 * the video moved to the floating window.
 */
public class VideoPlayActivity extends BaseActivity implements VideoControlListener, TextureView.SurfaceTextureListener,
        VideoTouchListener.Callback {
    private static final String EXTRA_PLAY = "play";
    /**
     * Read in handleIntent, which takes the video out of floating mode before setting full-screen
     * mode.
     */
    private static final String EXTRA_FROM_FLOATING = "from_floating";
    /**
     * Playback speed of each speed mode, in the order of VideoOverlayView's speed icons.
     */
    private static final float[] SPEEDS = new float[]{1.0f, 1.25f, 1.5f, 2.0f, 0.75f, 0.5f, 3.0f, 0.25f};
    /**
     * Milliseconds a message stays on screen before hideMessage hides it.
     */
    private static final long MESSAGE_DURATION = 1000;

    private TextureView textureView;
    private FrameLayout overlayContainer;
    private VideoOverlayView overlayView;
    private TextView messageView;
    private SubtitleView subtitleView;
    private BrightnessOverlay brightnessOverlay;
    private SpeedOverlay speedOverlay;
    private FastForwardOverlay fastForwardOverlay;
    private ScreenshotOverlay screenshotOverlay;
    /**
     * An index into SPEEDS, not the speed value itself.
     */
    private int speedMode;
    private boolean locked;
    /**
     * Set in onPause and before the subtitle search; read by wasPlaying() and
     * shouldResumePlayback().
     */
    private boolean wasPlaying;
    /**
     * Degrees of the picture's turn; it starts at 0 and changes only in steps of 90 mod 360, so it
     * is always 0, 90, 180 or 270.
     */
    private int rotation;

    /**
     * One shared Runnable, so removeCallbacks can cancel a pending hide before a new message
     * shows.
     */
    private final Runnable hideMessage = () -> messageView.setVisibility(View.GONE);

    public static void start(Context context, boolean play) {
        start(context, play, false);
    }

    /**
     * Opens the player on PlaybackController's current video; play starts it, fromFloating takes
     * it back from the floating window.
     */
    public static void start(Context context, boolean play, boolean fromFloating) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(EXTRA_PLAY, play);
        intent.putExtra(EXTRA_FROM_FLOATING, fromFloating);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    /**
     * Without a current video there is nothing to show, and the screen closes.
     */
    @Override
    protected boolean handleIntent(Bundle savedInstanceState) {
        if (PlaybackController.getInstance().getCurrentVideo() == null) {
            finish();
            return true;
        }
        // The floating window is left before the mode is switched to full screen.
        if (getIntent().getBooleanExtra(EXTRA_FROM_FLOATING, false)) {
            PlaybackController.getInstance().exitFloatingMode();
        }
        PlaybackController.getInstance().setDisplayMode(PlayerState.MODE_FULL_SCREEN);
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        applyOrientation();
        textureView = rootView.findViewById(R.id.video_texture);
        // Once the surface exists, onSurfaceTextureAvailable hands it to the controller.
        textureView.setSurfaceTextureListener(this);
        overlayContainer = rootView.findViewById(R.id.video_overlay_container);
        messageView = rootView.findViewById(R.id.video_message);
        overlayView = rootView.findViewById(R.id.video_overlay);
        overlayView.setListener(this);
        subtitleView = rootView.findViewById(R.id.subtitle_view);
        subtitleView.setVisibility(AppSettings.getInstance().isSubtitleVisible() ? View.VISIBLE : View.GONE);
        AlbumMigrator.bindSubtitle(PlaybackController.getInstance().getCurrentVideo(), subtitleView);
        rootView.findViewById(R.id.video_subtitle).setOnClickListener(v -> openSubtitleSearch());
        rootView.findViewById(R.id.video_gesture_layer).setOnTouchListener(new VideoTouchListener(this, this));
        brightnessOverlay = new BrightnessOverlay(this);
        speedOverlay = new SpeedOverlay(this);
        fastForwardOverlay = new FastForwardOverlay(this);
        screenshotOverlay = new ScreenshotOverlay(this);
        // The controller's speed is mapped back to an index. An unlisted speed shows index 0's
        // icon without changing the player's speed, since apply is not involved here.
        speedMode = indexOfSpeed(PlaybackController.getInstance().getSpeed());
        overlayView.setSpeedIcon(speedMode, false);
        // Without the play extra, the controller keeps whatever play state it had.
        if (getIntent().getBooleanExtra(EXTRA_PLAY, false)) {
            PlaybackController.getInstance().play();
        }
    }

    /**
     * The subtitle search for the playing video; playback waits while the search form is open and
     * goes on when it closes without a search.
     */
    private void openSubtitleSearch() {
        // Recorded before the pause, so shouldResumePlayback can tell whether to go on afterwards.
        wasPlaying = PlaybackController.getInstance().isPlaying();
        PlaybackController.getInstance().pause();
        DialogHelper.showImageInfoDialog(this, PlaybackController.getInstance().getCurrentVideo());
    }

    private void applyOrientation() {
        int orientation = AppSettings.getInstance().getVideoOrientation();
        // Setting 1 locks to portrait and 2 to landscape; any other value follows the sensor in
        // all four directions.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Exact float comparison works because the stored speeds come from the same literals; for
     * example, 1.25f gives index 1, and an unlisted value gives 0.
     */
    private static int indexOfSpeed(float speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == speed) {
                return i;
            }
        }
        return 0;
    }

    public View getOverlayContainer() {
        return overlayContainer;
    }

    /**
     * The display mode of the picture (OverlayModeNames).
     */
    public int getDisplayMode() {
        return AppSettings.getInstance().getSelectMode();
    }

    public int getSpeedMode() {
        return speedMode;
    }

    /**
     * showMessage names the new speed on screen; apply sets it on the player.
     */
    public void setSpeedMode(int speedMode, boolean showMessage, boolean apply) {
        // When apply is true, speedMode must be a valid index into SPEEDS (0 to 7).
        this.speedMode = speedMode;
        overlayView.setSpeedIcon(speedMode, showMessage);
        if (apply) {
            PlaybackController.getInstance().setSpeed(SPEEDS[speedMode]);
        }
    }

    /**
     * The user paused: where the video stands is kept for the continue offer.
     */
    public void onVideoPaused() {
        ContinuePlayView.remember(PlaybackController.getInstance().getCurrentVideo(), PlaybackController.getInstance().getCurrentPosition());
    }

    /**
     * Whether the video was playing when this screen last went behind something.
     */
    public boolean wasPlaying() {
        return wasPlaying;
    }

    public boolean shouldResumePlayback() {
        // True only when playback was running before and has stopped since; for example, after the
        // subtitle search paused it.
        return wasPlaying && !PlaybackController.getInstance().isPlaying();
    }

    @Override
    protected void onPause() {
        // Recorded on every pause, before super.onPause runs.
        wasPlaying = PlaybackController.getInstance().isPlaying();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates closing from a recreate after a configuration change. A null
        // overlayView means initView never ran, for example when handleIntent finished early, so
        // nothing is saved.
        if (isFinishing() && overlayView != null) {
            ContinuePlayView.remember(PlaybackController.getInstance().getCurrentVideo(), PlaybackController.getInstance().getCurrentPosition());
            // In floating mode playback goes on in the floating window, so it is stopped only in
            // full-screen mode.
            if (PlaybackController.getInstance().getDisplayInfo().getMode() == PlayerState.MODE_FULL_SCREEN) {
                PlaybackController.getInstance().stop();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        speedOverlay.onConfigurationChanged(newConfig);
        // The picture is resized to fit the new screen shape.
        fitPicture();
    }

    /**
     * The video went to the floating window: this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayChanged(MediaDisplayEvent event) {
        // The isFinishing check keeps finish from running twice when the screen is already
        // closing.
        if (event.getDisplayInfo().getMode() == PlayerState.MODE_FLOATING && !isFinishing()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoChanged(VideoChangedEvent event) {
        // A new video gets its own subtitle bound in place of the old one.
        AlbumMigrator.bindSubtitle(PlaybackController.getInstance().getCurrentVideo(), subtitleView);
    }

    /**
     * A subtitle was downloaded for the playing video: it shows at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloaded(SubtitleDownloadEvent event) {
        AlbumMigrator.bindSubtitle(PlaybackController.getInstance().getCurrentVideo(), subtitleView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleLoaded(SubtitleLoadResultEvent event) {
        subtitleView.setSubtitle(event.getSubtitle(), event.getSource());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateChanged(MediaPlayStateEvent event) {
        subtitleView.setPlaying(event.isPlaying());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgress(VideoProgressEvent event) {
        subtitleView.updatePosition(event.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPrepared(MediaPreparedEvent event) {
        // Only once preparation is over is the picture sized for the new video and the continue
        // offer reset.
        if (!event.isPreparing()) {
            fitPicture();
            overlayView.resetContinuePlay();
        }
    }

    /**
     * Sizes the picture for the display mode, centred.
     */
    private void fitPicture() {
        // size[0] is the width and size[1] the height; both are truncated to whole pixels.
        float[] size = OverlayModeNames.getDisplaySize(this, getDisplayMode());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        params.width = (int) size[0];
        params.height = (int) size[1];
        params.gravity = android.view.Gravity.CENTER;
        textureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The controller renders into a Surface wrapping this texture.
        PlaybackController.getInstance().setTrackInfo(TrackInfo.ofSurface(new Surface(surface)));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * The picture goes; the sound plays on.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // In floating mode the controller's track is left as it is.
        if (PlaybackController.getInstance().getDisplayInfo().getMode() != PlayerState.MODE_FLOATING) {
            PlaybackController.getInstance().setTrackInfo(TrackInfo.empty());
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSeekTracking(boolean tracking) {
        // When the drag ends, the preview time stays for MESSAGE_DURATION and then hides.
        if (!tracking) {
            messageView.removeCallbacks(hideMessage);
            messageView.postDelayed(hideMessage, MESSAGE_DURATION);
        }
    }

    @Override
    public void onSeekPreview(ImageEntity entity, int position) {
        // A pending hide is cancelled, so the preview stays visible for as long as the drag goes
        // on.
        messageView.removeCallbacks(hideMessage);
        messageView.setText(TimeFormat.format(position) + " / " + TimeFormat.format(entity.getDuration()));
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLocked(boolean locked, boolean showControls) {
        // While locked, onDoubleTap, onLongPress and onScroll ignore input.
        this.locked = locked;
        overlayView.setFullscreenMode(locked);
        if (showControls) {
            overlayView.showControls(true);
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void onShare() {
        ImageActions.shareImage(this, PlaybackController.getInstance().getCurrentVideo());
    }

    @Override
    public void onSpeedClick() {
        // Cycles through SPEEDS in array order and wraps; for example, index 7 (0.25x) goes back
        // to 0 (1.0x).
        setSpeedMode((speedMode + 1) % SPEEDS.length, true, true);
    }

    /**
     * The rotate tips turn the picture a quarter: 5 to the left, 6 to the right.
     */
    @Override
    public void onTipsClick(int type, boolean showMessage, boolean apply) {
        // Adding 270 equals turning 90 to the left; for example, from 0, type 5 gives 270, then
        // type 6 gives 0. Any type other than 5 turns right, and showMessage and apply are not
        // used.
        rotation = (rotation + (type == 5 ? 270 : 90)) % 360;
        textureView.setRotation(rotation);
    }

    /**
     * Captures the frame on screen.
     */
    @Override
    public void onEntityAction(ImageEntity entity) {
        // getBitmap copies the frame the TextureView currently shows.
        screenshotOverlay.showScreenshot(textureView.getBitmap());
    }

    @Override
    public void showModeMessage(String message) {
        showMessage(message);
    }

    @Override
    public void showSpeedMessage(String message) {
        showMessage(message);
    }

    private void showMessage(String message) {
        // Cancelling the earlier hide gives the new message the full MESSAGE_DURATION.
        messageView.removeCallbacks(hideMessage);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        messageView.postDelayed(hideMessage, MESSAGE_DURATION);
    }

    @Override
    public void onSingleTap() {
        if (overlayView.isControlsShowing()) {
            overlayView.hideControls(true);
        } else {
            overlayView.showControls(true);
        }
    }

    /**
     * Seeks one step back (left half) or forward (right half); the overlay adds up the steps.
     */
    @Override
    public void onDoubleTap(boolean rightHalf) {
        if (locked) {
            return;
        }
        // The setting is in seconds; for example, 10 becomes a 10000 ms step.
        int step = AppSettings.getInstance().getFastForwardSeconds() * 1000;
        PlaybackController controller = PlaybackController.getInstance();
        // The first argument is true for a backward seek.
        fastForwardOverlay.showFastForward(!rightHalf, true);
        long duration = controller.getCurrentVideo().getDuration();
        int target = controller.getCurrentPosition() + (rightHalf ? step : -step);
        // The target is clamped to the video; for example, position 4000 with a 10000 step back
        // gives -6000, so the seek goes to 0, and a jump past the end seeks to the duration.
        controller.seekTo((int) Math.max(0, Math.min(target, duration)));
    }

    @Override
    public void onLongPress() {
        // Holding speeds up playback only while it is playing and unlocked; onRelease brings the
        // speed back.
        if (!locked && PlaybackController.getInstance().isPlaying()) {
            speedOverlay.applySpeed();
        }
    }

    /**
     * A drag up or down on the left half sets the brightness.
     */
    @Override
    public void onScroll(float dx, float dy, boolean leftHalf) {
        View root = (View) textureView.getParent();
        // Only mostly vertical drags count, and a zero-height parent is skipped so the division
        // below never divides by zero.
        if (!locked && leftHalf && Math.abs(dy) > Math.abs(dx) && root.getHeight() > 0) {
            // The drag is scaled to the parent's height; for example, dy of -200 on a 1000 px tall
            // parent passes 0.2.
            brightnessOverlay.onBrightnessSeek(-dy / root.getHeight());
        }
    }

    @Override
    public void onRelease() {
        // Runs at the end of every gesture, whichever one it was, so a held speed is always
        // restored.
        speedOverlay.restoreSpeed();
        brightnessOverlay.scheduleHide();
    }
}
