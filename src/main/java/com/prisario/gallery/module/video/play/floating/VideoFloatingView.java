/*
 * A floating video window that renders the shared player's output onto its TextureView and mirrors
 * playback state through EventBus handlers. On attach it starts playback if paused and registers a
 * volume broadcast receiver. It then calls the video, play-state and subtitle handlers directly to
 * sync with the player, and only after that subscribes to events. Detach removes the receiver and
 * the subscription. The surface callbacks hand the texture's Surface to PlaybackController only
 * while the display mode is 2, and otherwise leave floating mode. The currentEntity and preparing
 * fields, set by the handlers, decide how the texture is sized and whether the loading spinner or
 * the video is shown.
 */
package com.prisario.gallery.module.video.play.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import subtitles.AlbumMigrator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.AppSettings;
import player.PlaybackController;
import player.VolumeManager;

import display.TrackInfo;

import org.greenrobot.eventbus.EventBus;
import event.FastForwardEvent;

import event.MediaDisplayEvent;
import event.MediaPlayStateEvent;
import event.MediaPreparedEvent;
import event.VideoChangedEvent;
import event.VideoProgressEvent;
import event.VolumeEvent;

import event.SubtitleDownloadEvent;
import event.SubtitleLoadResultEvent;
import event.SubtitleSettingChangedEvent;

import util.DrawableUtils;
import util.FileUtils;
import util.ReceiverUtil;
import util.ToastUtil;

import gesture.VideoTouchListener;

public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Last known mute state, read at construction, on attach and in refreshVolumeIcon; it picks
     * the speaker icon and is inverted by the mute button.
     */
    private boolean muted;
    /**
     * Video whose aspect and duration drive the layout; null until onVideoChanged or a subtitle
     * download result sets it, and while null updateTextureSize leaves the texture size alone.
     */
    private ImageEntity currentEntity;
    private final ImageView volumeButton;
    private final TextView titleView;
    private final ProgressBar loadingView;
    private final ImageView playPauseButton;
    private final TextureView textureView;
    private final SubtitleView subtitleView;
    private final TextView forwardStepText;
    private final TextView backwardStepText;
    private final ProgressBar progressBar;
    private final View controlsPanel;
    /**
     * True from attach until the first onMediaPrepared call; while true, onVideoChanged only
     * resizes the texture instead of toggling the loading spinner.
     */
    private boolean preparing = true;
    /**
     * Kept so unregisterVolumeReceiver removes the exact receiver that was registered; null when
     * none is registered.
     */
    private VolumeChangeBroadcast volumeReceiver;

    public VideoFloatingView(Context context) {
        super(context);
        // Inflates the shared layout into this view; every findViewById below depends on it having
        // run first.
        View.inflate(context, ResourceIdsLarge.video_actvity_content, this);
        findViewById(ResourceIds2.video_btn_previous).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_next).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_setting).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_backup).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_list).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_backward).setOnClickListener(this);
        findViewById(ResourceIds2.video_btn_forward).setOnClickListener(this);

        volumeButton = findViewById(ResourceIds2.video_btn_setting);
        titleView = findViewById(ResourceIds2.tv_file_name);
        loadingView = findViewById(ResourceIds2.video_load_progress);

        playPauseButton = findViewById(ResourceIds2.video_btn_play_pause);
        playPauseButton.setOnClickListener(this);

        textureView = findViewById(ResourceIds2.texture_view);
        textureView.setSurfaceTextureListener(this);

        subtitleView = findViewById(ResourceIds2.subtitle_view);
        forwardStepText = findViewById(ResourceIds2.video_btn_forward);
        backwardStepText = findViewById(ResourceIds2.tv_backward_step);
        progressBar = findViewById(ResourceIds2.pb_video_progress);
        // Sets the bar's scale to the current video's duration cast to int, so positions from
        // VideoProgressEvent share that scale; onVideoChanged resets it for each new video.
        progressBar.setMax((int) PlaybackController.getInstance().getCurrentVideo().getDuration());
        muted = PlaybackController.getInstance().isMuted();
        volumeButton.setImageResource(muted ? ResourceIds.ic_video_mute : ResourceIds.ic_video_voice);

        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(-1, -14695313, 0));

        controlsPanel = findViewById(ResourceIds2.video_control_panel);
    }

    /**
     * Hides the control panel and the progress bar together; it is posted 3 s after attach or
     * after a touch is lifted.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsPanel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press cancels the pending hide so the controls stay up while a finger is down, and the
        // release restarts the 3000 ms countdown; the event is still passed on so child buttons
        // receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControlsRunnable);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, 3000);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Shows the configured seek step on both step labels, e.g. a step of 5 shows "5" at 11 sp and
     * a step of 15 shows "15" at 9 sp.
     */
    public void updateSeekStepText() {
        int textSize = 11;
        int seekStep = AppSettings.getInstance().getFastForwardSeconds();
        // Two-digit values need a smaller font to fit the button
        if (seekStep > 9) {
            textSize = 9;
        }
        forwardStepText.setTextSize(textSize);
        backwardStepText.setTextSize(textSize);
        forwardStepText.setText(String.valueOf(seekStep));
        backwardStepText.setText(String.valueOf(seekStep));
    }

    public void setTouchListener(VideoTouchListener listener) {
        // Routes gestures from both the gesture layer and this view itself to the same listener.
        findViewById(ResourceIds2.video_gesture_layer).setOnTouchListener(listener);
        setOnTouchListener(listener);
    }

    /**
     * Fits the texture to the given size: videos wider than tall fill it, while others, including
     * square ones, keep the full height and take height * 9 / 16 as width, e.g. a 400 px tall view
     * gives a 225 px wide texture. Nothing is resized when there is no current video or any
     * dimension is 0, but the seek step labels are refreshed either way.
     */
    private void updateTextureSize(int width, int height) {
        if (currentEntity != null && currentEntity.getWidth() != 0 && currentEntity.getHeight() != 0 && width != 0 && height != 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            if (currentEntity.getWidth() > currentEntity.getHeight()) {
                params.width = width;
                params.height = height;
            } else {
                params.height = height;
                if (currentEntity.getWidth() == 0 || currentEntity.getHeight() == 0) {
                    params.width = width;
                } else {
                    params.width = height * 9 / 16;
                }
            }
            textureView.setLayoutParams(params);
        }
        updateSeekStepText();
    }

    public void refreshVolumeIcon() {
        muted = PlaybackController.getInstance().isMuted();
        volumeButton.setImageResource(muted ? ResourceIds.ic_video_mute : ResourceIds.ic_video_voice);
    }

    public void toggleControls() {
        // Each view's visibility is flipped on its own; hideControlsRunnable hides both together.
        controlsPanel.setVisibility(controlsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(progressBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        updateSeekStepText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Floating playback always resumes: a paused player is started before the UI syncs to it.
        boolean last = PlaybackController.getInstance().isPlaying();
        if (!last) {
            PlaybackController.getInstance().play();
        }
        registerVolumeReceiver();
        muted = PlaybackController.getInstance().isMuted();
        volumeButton.setImageResource(muted ? ResourceIds.ic_video_mute : ResourceIds.ic_video_voice);
        // Reset so the onVideoChanged call below only resizes, leaving the loading view to
        // onMediaPrepared.
        preparing = true;
        removeCallbacks(hideControlsRunnable);
        postDelayed(hideControlsRunnable, 3000);
        // Calls the handlers directly with fresh events to pull the current video, play state and
        // subtitle style, since events posted while detached were not received.
        onVideoChanged(new VideoChangedEvent());
        onMediaPlayStateChanged(MediaPlayStateEvent.of(PlaybackController.getInstance().isPlaying()));
        onSubtitleSettingChanged(new SubtitleSettingChangedEvent());
        // Subscribes after the manual sync; onDetachedFromWindow unregisters, giving one
        // registration per attach.
        EventBus.getDefault().register(this);
    }

    /**
     * Each call creates and stores a new receiver, replacing the reference to any earlier one;
     * unregisterVolumeReceiver on detach is its pair.
     */
    public void registerVolumeReceiver() {
        VolumeChangeBroadcast volumeChangeBroadcast = new VolumeChangeBroadcast();
        volumeReceiver = volumeChangeBroadcast;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.media.EXTRA_VOLUME_STREAM_TYPE");
        ReceiverUtil.register(getContext(), volumeChangeBroadcast, intentFilter, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Seek step in seconds, multiplied by 1000 below to match the player's positions.
        int fastForwardValue = AppSettings.getInstance().getFastForwardSeconds();
        if (id == ResourceIds2.video_btn_previous) {
            // With one video or none there is nowhere to move, so a toast is shown instead.
            if (PlaybackController.getInstance().getPlaylistSize() <= 1) {
                ToastUtil.show(getContext(), ResourceIds3.video_pre_not_exist);
            } else {
                PlaybackController.getInstance().previous();
            }
        } else if (id == ResourceIds2.video_btn_next) {
            if (PlaybackController.getInstance().getPlaylistSize() <= 1) {
                ToastUtil.show(getContext(), ResourceIds3.video_next_not_exist);
            } else {
                PlaybackController.getInstance().next();
            }
        } else if (id == ResourceIds2.video_btn_play_pause) {
            PlaybackController.getInstance().togglePlay();
        } else if (id == ResourceIds2.video_btn_backward) {
            // Clamped at 0 so a seek near the start lands at the beginning, e.g. position 4000
            // with a 10 s step gives -6000, which is sent as 0.
            int current = Math.max(0, PlaybackController.getInstance().getCurrentPosition() - fastForwardValue * 1000);
            PlaybackController.getInstance().seekTo(current);
        } else if (id == ResourceIds2.video_btn_forward) {
            // Only the lower bound is clamped; a position past the end is passed as computed.
            int k = Math.max(0, PlaybackController.getInstance().getCurrentPosition() + fastForwardValue * 1000);
            PlaybackController.getInstance().seekTo(k);
        } else if (id == ResourceIds2.video_btn_list) {
            VideoPlayActivity.start(getContext(), true, true);
        } else if (id == ResourceIds2.video_btn_setting) {
            // Inverts the mute flag from the cached field; the field itself changes only in
            // refreshVolumeIcon or on attach.
            PlaybackController.getInstance().setMuted(!muted);
            int v2 = VolumeManager.getInstance().getMusicVolume();
            // Unmuting at zero volume raises the volume so that sound is audible
            if (v2 == 0 && !muted) {
                VolumeManager.getInstance().setMusicVolume(v2 + 3);
            }
        } else if (id == ResourceIds2.video_btn_backup) {
            // Clears the render target before stopping playback.
            PlaybackController.getInstance().setTrackInfo(TrackInfo.empty());
            PlaybackController.getInstance().stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the receiver and the EventBus subscription so a detached view gets no further
        // callbacks.
        unregisterVolumeReceiver();
        EventBus.getDefault().unregister(this);
    }

    public void unregisterVolumeReceiver() {
        // The null check and the reset below make repeated calls do nothing after the first.
        if (volumeReceiver != null) {
            getContext().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    /**
     * Syncs the player's mute state to the system music volume: muted exactly when it reaches 0,
     * with broadcasts for other actions or streams ignored.
     */
    public static class VolumeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // Defaults to -1 when the extra is absent, which never equals STREAM_MUSIC, so such
            // intents return early.
            int volumeType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action)) {
                if (volumeType != AudioManager.STREAM_MUSIC) {
                    return;
                }
                int volume = VolumeManager.getInstance().getMusicVolume();
                PlaybackController.getInstance().setMuted(volume == 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChanged(VolumeEvent event) {
        refreshVolumeIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFastForwardTimeChanged(FastForwardEvent event) {
        updateSeekStepText();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Display mode 2 renders the video into this floating view
        if (PlaybackController.getInstance().getDisplayInfo().getMode() == 2) {
            // Wraps the new texture in a Surface for the player, then replays the prepared state
            // so the spinner or the video shows to match.
            PlaybackController.getInstance().setTrackInfo(TrackInfo.ofSurface(new Surface(surface)));
            onMediaPrepared(MediaPreparedEvent.of(PlaybackController.getInstance().isPreparing()));
        } else {
            // In any other mode the floating window has no role, so floating mode is left.
            PlaybackController.getInstance().exitFloatingMode();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player from the surface before the texture goes away, but only while this
        // view owns rendering.
        if (PlaybackController.getInstance().getDisplayInfo().getMode() == 2) {
            PlaybackController.getInstance().setTrackInfo(TrackInfo.ofSurface(null));
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Leaves floating mode as soon as the display switches away from mode 2.
        if (event.getDisplayInfo().getMode() != 2) {
            PlaybackController.getInstance().exitFloatingMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayStateChanged(MediaPlayStateEvent event) {
        // The selected state marks playing on the play/pause button, and the subtitle view gets
        // the same flag.
        playPauseButton.setSelected(event.isPlaying());
        subtitleView.setPlaying(event.isPlaying());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPrepared(MediaPreparedEvent event) {
        // Clears preparing on any prepared event, so later video changes toggle the loading view
        // instead of only resizing.
        preparing = false;
        // While still preparing, only the spinner is shown and the texture is not resized.
        if (event.isPreparing()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        } else if (!preparing) {
            loadingView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
        }
        // Resizes using this view's current size once the media is ready.
        updateTextureSize(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the texture fitted as the floating window is resized.
        updateTextureSize(w, h);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Points currentEntity at the player's current video and rebinds subtitles for it.
        ImageEntity bean = PlaybackController.getInstance().getCurrentVideo();
        currentEntity = bean;
        AlbumMigrator.bindSubtitle(bean, subtitleView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleLoadResult(SubtitleLoadResultEvent event) {
        subtitleView.setSubtitle(event.getSubtitle(), event.getSource());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleSettingChanged(SubtitleSettingChangedEvent event) {
        subtitleView.setColors(AppSettings.getInstance().getSubtitleColor(), AppSettings.getInstance().getSubtitleColorAlpha());
        // Size is fixed at 16 with unit code 2, not read from settings.
        subtitleView.setTextSize(2, 16);
        subtitleView.setFontStyle(AppSettings.getInstance().getSubtitleFontStyle());
        subtitleView.setVisibility(AppSettings.getInstance().isSubtitleVisible() ? VISIBLE : GONE);
        subtitleView.setStroke(AppSettings.getInstance().getSubtitleStrokeEnabled(), AppSettings.getInstance().getSubtitleStrokeColor());
        subtitleView.setShadow(AppSettings.getInstance().getSubtitleShadowEnabled(), AppSettings.getInstance().getSubtitleShadowColor());
        subtitleView.setBackgroundStyle(AppSettings.getInstance().getSubtitleBackgroundEnabled(), AppSettings.getInstance().getSubtitleBackgroundColor());
        subtitleView.setVisibility(AppSettings.getInstance().isSubtitleVisible() ? VISIBLE : GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoChanged(VideoChangedEvent event) {
        ImageEntity imageEntity = PlaybackController.getInstance().getCurrentVideo();
        // Before the first prepared event only the layout is refreshed. Afterwards the same path
        // keeps the video shown, while a different path hides the texture behind the spinner until
        // the next prepared event.
        if (preparing) {
            updateTextureSize(getWidth(), getHeight());
        } else if (imageEntity.getPath().equals(currentEntity.getPath())) {
            loadingView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
        }
        // Stored only after the path comparison above, which needs the previous video.
        currentEntity = imageEntity;
        titleView.setText(FileUtils.getFileName(imageEntity.getPath()));
        // Resets the progress scale to the new video's duration.
        progressBar.setMax((int) currentEntity.getDuration());
        AlbumMigrator.bindSubtitle(currentEntity, subtitleView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgressChanged(VideoProgressEvent event) {
        // One progress event drives both subtitle timing and the progress bar.
        subtitleView.updatePosition(event.getPosition());
        progressBar.setProgress(event.getPosition());
    }
}
