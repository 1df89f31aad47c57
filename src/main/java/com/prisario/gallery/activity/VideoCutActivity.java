/*
 * Lets the user pick a time range of the video passed in the launch intent, preview that range on
 * a SurfaceView, and write the selected clip to a new file. initView wires the views, creates the
 * range player and a frame loader that fills the range view with thumbnails, and keeps the
 * controls disabled until onEntityUpdated runs. Range view fractions are multiplied by the entity
 * duration and pushed to the player, while player positions come back as progress clamped to the
 * selected range. Saving asks for an output path, shows a progress panel, releases the player and
 * runs the cutter, whose onComplete either returns a result or ends the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.dialog.DialogHelper;
import app.common.FileChecker;
import app.gallery.DeviceUtil;
import app.gallery.Settings2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;
import com.lb.library.AndroidUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import videocut.FrameCallbacks;
import videocut.FrameLoader;
import app.time.TimeFormat;

import player.PlaybackController;

import scanner.MediaScanner;

import org.greenrobot.eventbus.EventBus;
import event.VideoCutEvent;

import app.util.StatusBarUtil;
import util.ToastUtil;
import app.util.ViewUtil;

import video.CutCallback;
import video.ProgressListener;
import video.VideoCutter2;
import video.VideoRangePlayer;

public class VideoCutActivity extends BaseActivity
        implements SurfaceHolder.Callback,
        VideoCutRangeView.RangeListener,
        VideoRangePlayer.PlayerListener,
        View.OnClickListener,
        FrameLoader.FrameListener,
        CutCallback {

    private ImageEntity videoEntity;
    private SurfaceView surfaceView;
    private VideoCutRangeView rangeView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    private View playButton;
    private View seekButton;
    private ImageView saveButton;
    private FrameLoader frameLoader;
    /**
     * Assigned only once a path is confirmed in confirmAndCut, and onComplete does its success
     * steps only while this is non-null.
     */
    private ProgressListener progressDialog;
    /**
     * Set by onPause and consumed once by the next surfaceCreated, so playback resumes only after
     * the surface was lost while paused.
     */
    private boolean resumeOnSurface;
    private VideoRangePlayer videoPlayer;
    /**
     * Kept so onDestroy can cancel a cut that is still running.
     */
    private VideoCutter2 cutTask;

    /**
     * Returns without doing anything while any cut is running. The bounds are range fractions
     * scaled by the entity duration, e.g. 0.25 and 0.5 of 40000 give 10000 and 20000.
     */
    private void cutVideo(String outputPath) {
        if (VideoCutter2.isRunning()) return;
        long startUs = (long) (rangeView.getStartProgress() * videoEntity.getDuration());
        long endUs = (long) (rangeView.getEndProgress() * videoEntity.getDuration());

        // The player is released synchronously, so playback has fully stopped before the cutter
        // starts.
        videoPlayer.releaseSync();
        cutTask = new VideoCutter2();
        cutTask.start2(videoEntity, outputPath, startUs, endUs, this);
    }

    /**
     * The caller gets a result because onComplete calls setResult(-1), which is
     * Activity.RESULT_OK, before finishing.
     */
    public static void launch(Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        // The key must match the one read back in initView.
        intent.putExtra("video", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    private void seekToRangeProgress() {
        // Converts the playhead fraction to a position, e.g. 0.5 of 8000 gives 4000.
        int seekPos = (int) (rangeView.getProgress() * videoEntity.getDuration());
        videoPlayer.seekIfInRange(seekPos);
    }

    /**
     * Called with false in initView and with true in onEntityUpdated, so the user cannot act
     * before the media is ready.
     */
    private void setControlsEnabled(boolean enabled) {
        seekButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        playButton.setEnabled(enabled);
    }

    private void confirmAndCut() {
        // The callback receives the chosen output path. The progress panel is created first so
        // that onProgress and onComplete can report to it.
        DialogHelper.showImageDialog(this, videoEntity, path -> {
            progressDialog = DialogHelper.showPanelDialog(this);
            cutVideo(path);
        });
    }

    @Override
    public void onEntityUpdated(ImageEntity entity) {
        // After the player range is reset, the labels are redrawn for the full 0 to 1 range.
        // seekable is false, so onRangeUpdated does not write the range back into the player.
        videoPlayer.resetRange();
        onRangeUpdated(rangeView, false, 0.0F, 1.0F);
        setControlsEnabled(true);
        // Stops the range from shrinking below 1000 duration units, e.g. 1000 / 20000 gives a
        // minimum ratio of 0.05.
        rangeView.setMinRangeRatio(1000.0F / entity.getDuration());
        // Fit the surface inside its parent while keeping the video's aspect ratio
        surfaceView.post(
                () -> {
                    View surfaceParent = (View) surfaceView.getParent();
                    int parentWidth = surfaceParent.getWidth();
                    int parentHeight = surfaceParent.getHeight();
                    int width = entity.getWidth();
                    int height = entity.getHeight();
                    // Cross-multiplying compares the two aspect ratios without division. For a
                    // 1080x1920 parent and a 1920x1080 video, 1166400 is not greater than 3686400,
                    // so the height becomes 1080*1080/1920 = 607.
                    if (parentWidth * height > parentHeight * width)
                        parentWidth = (int) ((float) (parentHeight * width) / height);
                    else parentHeight = (int) ((float) (parentWidth * height) / width);
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    layoutParams.width = parentWidth;
                    layoutParams.height = parentHeight;
                    surfaceView.setLayoutParams(layoutParams);
                });
        videoPlayer.pausePlayback();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // If the extra is missing the activity finishes with every field still null, which is why
        // the lifecycle and surface callbacks null-check videoPlayer.
        videoEntity = getIntent().getParcelableExtra("video");
        if (videoEntity == null) {
            finish();
        } else {
            TranslucentBarLinearLayout linearLayout =
                    findViewById(ResourceIds2.video_cut_root);
            // The bar is translucent only on screens that are not large and when fullscreen mode
            // is off.
            if (linearLayout != null)
                linearLayout.setTranslucent(!DeviceUtil.isLargeScreen() && !isFullscreenMode());
            ViewUtil.fitStatusBar(findViewById(ResourceIds2.status_bar_space));
            findViewById(ResourceIds2.back).setOnClickListener(this);
            findViewById(ResourceIds2.divider)
                    .setAlpha(Settings2.showDivider ? 1.0F : 0.0F);
            saveButton = findViewById(ResourceIds2.save);
            saveButton.setOnClickListener(this);
            seekButton = findViewById(ResourceIds2.play);
            seekButton.setOnClickListener(this);
            playButton = findViewById(ResourceIds2.video_container);
            playButton.setOnClickListener(this);
            surfaceView = findViewById(ResourceIds2.surface_view);
            rangeView = findViewById(ResourceIds2.range_view);
            rangeView.setListener(this);
            startTimeText = findViewById(ResourceIds2.start_time);
            endTimeText = findViewById(ResourceIds2.end_time);
            durationText = findViewById(ResourceIds2.duration);
            videoPlayer = new VideoRangePlayer();
            videoPlayer.setListener(this);
            videoPlayer.setMedia(videoEntity);
            // The callback is registered after the player exists, so surfaceCreated always has a
            // player to hand the surface to.
            surfaceView.getHolder().addCallback(this);
            setControlsEnabled(false);
            frameLoader = new FrameLoader();
            frameLoader.setListener(this);
            // Thumbnails arrive through onThumbnailLoaded and are appended to the range view.
            frameLoader.load(rangeView, videoEntity);
            // Pauses any playback already running in the shared controller so it does not play
            // over this preview.
            if (PlaybackController.getInstance().isPlaying())
                PlaybackController.getInstance().pause();
        }
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIdsLarge.activity_video_cut;
    }

    protected boolean needsActionBar() {
        return false;
    }

    @Override
    public void onRangeSeek(VideoCutRangeView rangeView, boolean seekable, float percent, boolean fromUser) {
        if (seekable) {
            // Seeks only when the range view marks the drag as seekable. The fraction is scaled by
            // the duration, e.g. 0.3 of 10000 gives 3000.
            int position = (int) (percent * videoEntity.getDuration());
            videoPlayer.seekInternal(position, false, false);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        seekButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPositionChanged(int position) {
        long duration = videoEntity.getDuration();
        // Guards the division below against a zero or unknown duration.
        if (duration <= 0L) return;
        float progress = (float) position / duration;
        float startProgress = rangeView.getStartProgress();
        float endProgress = rangeView.getEndProgress();
        // Keeps the indicator inside the selection, e.g. with a range of 0.2 to 0.6, position 7000
        // of 10000 gives 0.7, which is clamped to 0.6.
        if (progress < startProgress) progress = startProgress;
        else if (progress > endProgress) progress = endProgress;
        rangeView.setProgress(progress, false);
    }

    @Override
    public void onProgress(float progress) {
        // Turns the fraction into a percentage, e.g. 0.37 becomes 37. A zero progress is not
        // reported.
        if (progressDialog != null && progress > 0.0F)
            progressDialog.onProgress((int) (progress * 100.0F));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.back) onBackPressed();
        else if (id == ResourceIds2.play) seekToRangeProgress();
        else if (id == ResourceIds2.video_container) {
            // Tapping the video container toggles playback, pausing if it is playing and otherwise
            // seeking to the playhead the same way as the play button.
            if (videoPlayer.isPlaying()) videoPlayer.pausePlayback();
            else seekToRangeProgress();
        } else if (id == ResourceIds2.save) confirmAndCut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is null-checked because initView may have finished early without creating
        // these objects.
        if (videoPlayer != null) videoPlayer.releaseAsync();
        if (frameLoader != null) frameLoader.release();
        if (cutTask != null) cutTask.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the surface should resume playback when it is next created.
        resumeOnSurface = true;
        if (videoPlayer != null) videoPlayer.pausePlayback();
    }

    @Override
    public void onThumbnailLoaded(int position, ImageEntity entity, Bitmap result) {
        rangeView.addThumbnail(result);
    }

    @Override
    public void onRangeUpdated(VideoCutRangeView videoRangeView, boolean seekable, float startPercent, float endPercent) {
        // The start and end fractions become positions, e.g. 0.1 and 0.35 of 60000 give 6000 and
        // 21000, and the label shows the 15000 difference. The player is only updated when a value
        // actually changed.
        int startMs = (int) (startPercent * videoEntity.getDuration());
        int endMs = (int) (endPercent * videoEntity.getDuration());
        if (seekable) {
            if (videoPlayer.getRangeStart() != startMs) videoPlayer.setRangeStart(startMs);
            if (videoPlayer.getRangeEnd() != endMs) videoPlayer.setRangeEnd(endMs);
        }
        startTimeText.setText(TimeFormat.format(startMs));
        endTimeText.setText(TimeFormat.format(endMs));
        durationText.setText(getString(ResourceIds3.cut_duration, TimeFormat.format(endMs - startMs)));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (videoPlayer == null) return;
        // Read and cleared in one step, so the flag causes at most one resume per pause.
        boolean shouldResume = resumeOnSurface;
        resumeOnSurface = false;
        videoPlayer.setSurface(holder, shouldResume);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared synchronously so the player stops drawing before the surface goes away.
        if (videoPlayer != null) videoPlayer.clearSurfaceSync();
    }

    @Override
    public void onComplete(String outputPath) {
        // A null path means the cut failed. On success the file is scanned into the media store
        // and a VideoCutEvent is posted before the activity finishes.
        if (outputPath != null) {
            if (progressDialog != null) {
                progressDialog.onFinish();
                MediaScanner.getInstance().scanFile(outputPath);
                EventBus.getDefault().post(new VideoCutEvent());
                // Shows a plain toast if the source file still exists, and otherwise a message
                // naming the output path.
                if (FileChecker.exists(videoEntity.getPath()))
                    ToastUtil.showToast(this, ResourceIds3.cut_saved);
                else
                    ToastUtil.showText(this, getString(ResourceIds3.cut_saved_to, outputPath));
                setResult(-1);
                finish();
            }
        } else {
            ToastUtil.showToast(this, ResourceIds3.cut_failed);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Keep the screen on while editing
        getWindow().addFlags(128);
        StatusBarUtil.applyTranslucent(this);
        ViewUtil.setLightStatusBar(this, false);
        setNavigationBarStyle(Color.BLACK, false);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onFrameGenerated(int position, ImageEntity entty, Bitmap result, float progress, int frameWidth, int frameHeight) {
        // Frame handling is delegated entirely to FrameCallbacks together with this activity.
        FrameCallbacks.handleFrame(this, position, entty, result, progress, frameWidth, frameHeight);
    }
}
