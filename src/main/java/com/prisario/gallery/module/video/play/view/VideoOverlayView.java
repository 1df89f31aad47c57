/*
 * Full-screen video playback overlay that draws control panels over the player. Button presses go
 * to the shared PlaybackController, to the settings or to the hosting activity, and player state
 * arriving as EventBus events is mirrored in the views. On attach it pads its panels for
 * system-bar insets, reads the current state from PlaybackController and then registers for
 * events; it unregisters on detach. Two layouts exist: locked, where only the simple panel shows,
 * and unlocked, where the four edge panels show. A posted hideRunnable hides the controls
 * HIDE_DELAY after the last touch, but only while a video is playing; a VideoControlListener must
 * be set before the user interacts.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.resources.R;

import app.common.ImageActions;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import ia.OverlayMenu;

import java.util.ArrayList;
import java.util.List;

import app.gallery.DeviceUtil;

import app.common.AppSettings;
import video.OverlayModeNames;
import player.PlaybackController;
import player.VolumeManager;

import event.MediaPreparedEvent;
import event.SpeedEvent;
import event.VideoProgressEvent;
import event.MediaPlayStateEvent;
import event.VolumeEvent;

import te.FeatureUtil;
import util.FileUtils;
import util.ToastUtil;

import z9.ControlsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.time.TimeFormat;

import permission.PermissionUtil;

import s9.PlaybackDefaults;

public class VideoOverlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnProgressChangeListener {
    /**
     * Host activity; the constructor casts the inflating Context to it, so this view can only be
     * inflated inside a VideoPlayActivity.
     */
    private final VideoPlayActivity activity;
    private final ControlsHelper controlsHelper;
    /**
     * The four edge panels are shown in unlocked mode; simplePanel is the only panel shown while
     * locked.
     */
    private final View leftPanel, topBar, rightPanel, bottomPanel, simplePanel;
    private final TextView titleView;
    private final TextView progressText;
    private final TextView durationText;
    private final TextView speedText;
    private final SeekBar seekBar;
    private final ImageView playButton;
    private final ImageView volumeButton, orientButton, playModeButton, speedModeButton;
    private final TextView rotateTipsCount;
    private final TextView rotateTipsShadowCount;
    private final View rotateTipsLayout, rotateTipsShadowLayout;
    private final ContinuePlayView continuePlayView;
    private VideoControlListener listener;
    /**
     * Video last read in onMediaPrepared; it is passed to seek previews and entity actions, and
     * stays null until onAttachedToWindow first calls that handler.
     */
    private ImageEntity entity;
    /**
     * Current configuration orientation; the two rotate-tips layouts are visible only while this
     * is true.
     */
    private boolean isLandscape = false;
    /**
     * Most recently opened context menu, null until the menu button is first pressed; kept so
     * hideControls and onConfigurationChanged can dismiss it.
     */
    private OverlayMenu overlayMenu;

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException when the view is inflated with any other Context,
        // such as an application context.
        activity = (VideoPlayActivity) context;
        // Inflates the layout into this FrameLayout, so every findViewById below searches the
        // freshly inflated children.
        inflate(context, R.layout.video_play_layout, this);
        controlsHelper = new ControlsHelper(this);
        leftPanel = findViewById(R.id.left_panel_layout);
        topBar = findViewById(R.id.top_bar_layout);
        rightPanel = findViewById(R.id.right_panel_layout);
        bottomPanel = findViewById(R.id.bottom_panel_layout);
        simplePanel = findViewById(R.id.simple_panel_layout);
        titleView = findViewById(R.id.video_title);
        // A TextView marquee scrolls only while selected, so the title is selected up front;
        // showControls toggles it later to restart the scroll.
        titleView.setSelected(true);
        progressText = findViewById(R.id.video_progress_text);
        durationText = findViewById(R.id.video_duration_text);
        speedText = findViewById(R.id.video_speed);
        // Without speed support the label is set GONE, taking it out of the layout rather than
        // just disabling it.
        if (FeatureUtil.isSpeedSupported()) {
            speedText.setOnClickListener(this);
        } else {
            speedText.setVisibility(GONE);
        }
        seekBar = findViewById(R.id.video_progress);
        seekBar.setOnProgressChangeListener(this);
        playButton = findViewById(R.id.video_start);
        playButton.setOnClickListener(this);
        findViewById(R.id.video_unlock).setOnClickListener(this);
        volumeButton = findViewById(R.id.video_volume);
        volumeButton.setOnClickListener(this);
        findViewById(R.id.video_back).setOnClickListener(this);
        findViewById(R.id.video_lock).setOnClickListener(this);
        findViewById(R.id.video_context_menu).setOnClickListener(this);
        orientButton = findViewById(R.id.video_orient);
        orientButton.setOnClickListener(this);
        OverlayModeNames.setupOrientIcon(orientButton);
        findViewById(R.id.video_next_once).setOnClickListener(this);
        findViewById(R.id.video_item_action).setOnClickListener(this);
        playModeButton = findViewById(R.id.video_play_mode);
        playModeButton.setOnClickListener(this);
        speedModeButton = findViewById(R.id.video_speed_mode);
        speedModeButton.setOnClickListener(this);

        rotateTipsCount = findViewById(R.id.rotate_tips_count);
        rotateTipsShadowCount = findViewById(R.id.rotate_tips_shadow_count);

        ImageView rotateTipsImage = findViewById(R.id.rotate_tips_image);
        ImageView rotateTipsShadowImage = findViewById(R.id.rotate_tips_shadow_image);
        rotateTipsLayout = findViewById(R.id.rotate_tips_layout);
        rotateTipsShadowLayout = findViewById(R.id.rotate_tips_shadow_layout);
        rotateTipsLayout.setOnClickListener(this);
        rotateTipsShadowLayout.setOnClickListener(this);
        // Read at construction so the rotate tips are right before the first
        // onConfigurationChanged arrives.
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        rotateTipsLayout.setVisibility(isLandscape ? VISIBLE : GONE);
        rotateTipsShadowLayout.setVisibility(isLandscape ? VISIBLE : GONE);
        findViewById(R.id.video_prev).setOnClickListener(this);
        findViewById(R.id.video_next).setOnClickListener(this);
        continuePlayView = findViewById(R.id.video_continue);
        continuePlayView.bindActivity(activity);
        continuePlayView.update();
        // Fills both tip badges from AppSettings at creation; updateCountText is public so it can
        // run again after the stored count changes.
        updateCountText();
    }

    public void resetContinuePlay() {
        continuePlayView.reset();
    }

    /**
     * Decides by isControlsShowing, so in locked mode a visible simple panel counts as showing and
     * the tap hides it.
     */
    void toggleControls() {
        if (isControlsShowing()) {
            hideControls(true);
        } else {
            showControls(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player seeks only when the drag ends; positions during the drag go to onSeekPreview
        // instead. The listener must already be set.
        PlaybackController.getInstance().seekTo(seekBar.getProgress());
        listener.onSeekTracking(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch, including those aimed at child buttons, passes through handleTouchAction
        // first, so any tap anywhere resets the auto-hide timer; normal dispatch still follows.
        handleTouchAction(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the listener a drag began; paired with the false call in onStopTrackingTouch.
        listener.onSeekTracking(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // setProgress from onVideoProgressChanged also fires this callback, so only user drags
        // request a preview, while the time label updates in both cases.
        if (isFromUser) {
            listener.onSeekPreview(entity, progress);
        }
        // 更新播放进度
        progressText.setText(TimeFormat.format(progress));
    }

    /**
     * Hides the controls. True animates them out; false hides them at once.
     * The simple panel is hidden only in locked mode.
     */
    public void hideControls(boolean animate) {
        // System bars are left alone in locked mode, where the lock and unlock buttons already set
        // them.
        if (!isListenerAttached()) {
            OverlayModeNames.setSystemBarsHidden(activity, true);
        }
        if (animate) {
            controlsHelper.animateHide();
        } else {
            // Cancels any animation in progress before forcing the four edge panels GONE at once.
            controlsHelper.cancelAnimations();
            topBar.setVisibility(View.GONE);
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
        if (isListenerAttached()) {
            simplePanel.setVisibility(View.GONE);
        }
        // Hiding the controls also closes any context menu opened earlier.
        if (overlayMenu != null) {
            overlayMenu.onDismiss();
        }
    }

    public View getBottomPanel() {
        return bottomPanel;
    }

    public View getLeftPanel() {
        return leftPanel;
    }

    public View getRightPanel() {
        return rightPanel;
    }

    public View getTopBar() {
        return topBar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the larger of the left and right system-bar insets on both sides so the panels stay
        // symmetric: with a left inset of 0 and a right inset of 96, the top and bottom bars get
        // 96 on each side. The insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsets) -> {
            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            int p = Math.max(inset.left, inset.right);
            leftPanel.setPaddingRelative(p, 0, 0, 0);
            topBar.setPaddingRelative(p, inset.top, p, 0);
            rightPanel.setPaddingRelative(0, 0, p, 0);
            simplePanel.setPaddingRelative(0, 0, p, 0);
            // When DeviceUtil reports the bottom inset should be ignored, the bottom panel drops
            // it; the continue-play view always receives it.
            if (DeviceUtil.shouldIgnoreBottomInset()) {
                bottomPanel.setPaddingRelative(p, 0, p, 0);
            } else {
                bottomPanel.setPaddingRelative(p, 0, p, inset.bottom);
            }
            continuePlayView.setPaddingRelative(0, 0, 0, inset.bottom);
            return windowInsets;
        });
        // These calls replay the current settings and player state through the same handlers the
        // events use, because EventBus does not deliver ordinary events posted before
        // registration; the views are thus up to date at attach time.
        setModeIcon(AppSettings.getInstance().getPlayTimeMode(), false);
        onMediaPrepared(MediaPreparedEvent.create(PlaybackController.getInstance().isPreparing()));
        onVideoProgressChanged(VideoProgressEvent.create(PlaybackController.getInstance().getCurrentPosition()));
        onVideoStateChanged(MediaPlayStateEvent.create(PlaybackController.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(VolumeEvent.create(VolumeManager.getInstance().getMusicVolume()));
        onSpeedChanged(SpeedEvent.create(PlaybackController.getInstance().getSpeed()));
        // Pairs with unregister in onDetachedFromWindow; the overlay then starts hidden, without
        // animation.
        EventBus.getDefault().register(this);
        hideControls(false);
    }

    @Override
    public void onClick(View v) {
        // Back, unlock and the context menu return early; every other id falls into the else-if
        // chain below.
        int i = v.getId();
        if (i == R.id.video_back) {
            activity.finish();
            return;
        }
        if (i == R.id.video_unlock) {
            // Leaving locked mode brings the system bars back; the lock branch below does the
            // reverse.
            listener.setLocked(false, true);
            OverlayModeNames.setSystemBarsHidden(activity, false);
            return;
        }
        if (i == R.id.video_context_menu) {
            // A new menu is built on every press and replaces the reference kept in overlayMenu.
            overlayMenu = new OverlayMenu(activity, (item, position) -> {
                if (item.getTitleId() == R.string.delete) {
                    ImageEntity entity = PlaybackController.getInstance().getCurrentVideo();
                    List<ImageEntity> list = new ArrayList<>();
                    list.add(entity);
                    // Private or protected videos go through recycleImages, all others through
                    // deleteImages; in both cases the activity closes only when the callback
                    // reports success.
                    if (entity.isPrivate() || entity.isProtected()) {
                        ImageActions.recycleImages(activity, list, result -> {
                            if (result) {
                                activity.finish();
                            }
                        });
                    } else {
                        ImageActions.deleteImages(activity, list, result -> {
                            if (result) {
                                activity.finish();
                            }
                        });
                    }
                } else if (item.getTitleId() == R.string.video_context_menu_properties || item.getTitleId() == R.string.video_context_menu_hide) {
                    List<ImageEntity> list = new ArrayList<>(1);
                    ImageEntity info = PlaybackController.getInstance().getCurrentVideo();
                    list.add(info);
                    ImageActions.setImagesHidden(activity, list, !info.isHidden());
                } else if (item.getTitleId() == R.string.video_context_menu_share) {
                    listener.onShare();
                } else if (item.getTitleId() == R.string.video_context_menu_shuffle) {
                    // 设置播放模式，当前播放的视频重新计算
                    PlaybackController.getInstance().setPlayMode(PlaybackDefaults.getPlayMode());
                    // Playback is started when paused, so picking shuffle leaves a video playing.
                    if (!PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().play();
                    }
                }
            });
            // The callback runs once: it restarts the hide timer after the menu closes while a
            // video is playing, then clears itself.
            overlayMenu.setOnDismissCallback(() -> {
                removeCallbacks(hideRunnable);
                if (PlaybackController.getInstance().isPlaying()) {
                    postDelayed(hideRunnable, HIDE_DELAY);
                }
                overlayMenu.setOnDismissCallback(null);
            });
            overlayMenu.show(v);
            // The hide timer is cleared once the menu opens so the controls stay up while it is
            // visible; the dismiss callback above may post it again.
            removeCallbacks(hideRunnable);
            return;
        }
        if (i == R.id.video_play_mode) {
            // Cycles the stored play time mode 0, 1, 2, 0: from 2, adding 1 gives 3, which wraps
            // to 0. The value indexes modeIcons and MODE_TEXTS, so it must stay within 0..2.
            int currentPlayMode = AppSettings.getInstance().getPlayTimeMode() + 1;
            if (currentPlayMode > 2) {
                currentPlayMode = 0;
            }
            AppSettings.getInstance().setPlayTimeMode(currentPlayMode);
            setModeIcon(currentPlayMode, true);

        } else if (i == R.id.video_speed_mode) {
            // The speed mode wraps at the length of speedIcons, eight entries: from 7, adding 1
            // gives 8, which wraps to 0; the activity then applies the new mode.
            int currentPlayMode = activity.getSpeedMode() + 1;
            if (currentPlayMode >= speedIcons.length) {
                currentPlayMode = 0;
            }
            activity.setSpeedMode(currentPlayMode, true, true);

        } else if (i == R.id.video_speed) {
            listener.onSpeedClick();
        } else if (i == R.id.video_volume) {
            // The button's selected state is the mute flag. Unmuting while the music volume is 0
            // raises it to 3 so sound is heard; muting leaves the volume untouched.
            v.setSelected(!v.isSelected());
            PlaybackController.getInstance().setMuted(v.isSelected());
            int volume = VolumeManager.getInstance().getMusicVolume();
            if (volume == 0 && !v.isSelected()) {
                VolumeManager.getInstance().setMusicVolume(volume + 3);
            }

        } else if (i == R.id.video_prev) {
            // With one video or none in the playlist, a toast is shown and nothing moves.
            if (PlaybackController.getInstance().getPlaylistSize() <= 1) {
                ToastUtil.show(activity, R.string.photo_first);
                return;
            }
            PlaybackController.getInstance().playPrevious();
        } else if (i == R.id.video_lock) {
            listener.setLocked(true, true);
            OverlayModeNames.setSystemBarsHidden(activity, true);

        } else if (i == R.id.video_start) {
            if (PlaybackController.getInstance().isPlaying()) {
                PlaybackController.getInstance().pause();
                // 播放的时候才有可能会隐藏控制条
                removeCallbacks(hideRunnable);
                activity.onVideoPaused();
            } else {
                PlaybackController.getInstance().play();
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        } else if (i == R.id.video_next) {
            // Same single-video guard as the previous button, using the last-item message.
            if (PlaybackController.getInstance().getPlaylistSize() <= 1) {
                ToastUtil.show(activity, R.string.photo_last);
                return;
            }
            PlaybackController.getInstance().playNext();
        } else if (i == R.id.rotate_tips_shadow_layout) {
            // Each tips layout reports its own fixed code to the listener with the same two flags.
            listener.onTipsClick(5, false, true);
        } else if (i == R.id.rotate_tips_layout) {
            listener.onTipsClick(6, false, true);
        } else if (i == R.id.video_next_once) {
            // Play-next-once is refused on the last video. Without permission it requests it and
            // hides the controls at once, clearing the timer first so no second hide is posted.
            if (PlaybackController.getInstance().isLastVideo()) {
                ToastUtil.show(activity, R.string.next_last);
                return;
            }
            if (PermissionUtil.hasPermission(activity)) {
                PlaybackController.getInstance().playNextOnce();
            } else {
                PermissionUtil.requestPermission(activity);
                removeCallbacks(hideRunnable);
                hideControls(true);
            }
        } else if (i == R.id.video_orient) {
            int orientation = AppSettings.getInstance().getVideoOrientation();
            // Each press steps the stored setting 0 to 2 to 1 to 0, requesting sensor landscape,
            // sensor portrait and full sensor in turn; a stored 0, for example, requests sensor
            // landscape, stores 2 and shows the second landscape icon.
            if (orientation == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                AppSettings.getInstance().setVideoOrientation(2);
                orientButton.setImageResource(R.drawable.vector_drawable_play_orient_landscape_2);
                ToastUtil.show(activity, R.string.setting_video_orient_landscape);
            } else if (orientation == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                AppSettings.getInstance().setVideoOrientation(0);
                orientButton.setImageResource(R.drawable.vector_drawable_play_orient_landscape_1);
                ToastUtil.show(activity, R.string.setting_video_orient_land_lock);
            } else if (orientation == 2) {
                // 锁定竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                AppSettings.getInstance().setVideoOrientation(1);
                orientButton.setImageResource(R.drawable.vector_drawable_play_orient_landscape_0);
                ToastUtil.show(activity, R.string.setting_video_orient_portrait);
            }
        } else if (i == R.id.video_item_action) {
            listener.onEntityAction(entity);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // An open menu is dismissed before the layout changes for the new configuration.
        if (overlayMenu != null) {
            overlayMenu.onDismiss();
        }
        // Recomputes the tips visibility with the same rule as the constructor.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        rotateTipsLayout.setVisibility(isLandscape ? VISIBLE : GONE);
        rotateTipsShadowLayout.setVisibility(isLandscape ? VISIBLE : GONE);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the register in onAttachedToWindow; after this no events reach the subscriber
        // methods.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPrepared(MediaPreparedEvent event) {
        // 保存预览视频信息
        entity = PlaybackController.getInstance().getCurrentVideo();
        // 准备完毕，设定进度条，视频总长度
        if (!event.isPreparing()) {
            // Duration is applied only once preparing has finished, cast to int for the seek bar,
            // so progress and the seek in onStopTrackingTouch share getDuration's units.
            seekBar.setMax((int) entity.getDuration());
            durationText.setText(TimeFormat.format(entity.getDuration()));
        }
        // 设置视频名称
        titleView.setText(FileUtils.getFileName(entity.getPath()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedChanged(SpeedEvent event) {
        // Shows the raw speed value followed by an X suffix.
        speedText.setText(event.getSpeed() + "X");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgressChanged(VideoProgressEvent event) {
        // 更新进度条
        if (!seekBar.isPressed()) {
            seekBar.setProgress(event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStateChanged(MediaPlayStateEvent event) {
        // The play button's selected state mirrors whether a video is playing.
        playButton.setSelected(event.isPlaying());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChanged(VolumeEvent event) {
        // The event's own value is not read; the button shows PlaybackController's mute flag, the
        // same flag the volume button sets.
        volumeButton.setSelected(PlaybackController.getInstance().isMuted());
    }

    /**
     * Returns the entity kept by onMediaPrepared; null before the view is first attached.
     */
    public ImageEntity getCurrentEntity() {
        return entity;
    }

    protected void handleTouchAction(MotionEvent motionEvent) {
        // Down cancels auto-hide for the whole gesture. Up restarts the full HIDE_DELAY countdown
        // while a video is playing.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            controlsHelper.resetPanels();
            removeCallbacks(hideRunnable);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideRunnable);
            if (PlaybackController.getInstance().isPlaying()) {
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        }
    }

    public boolean isListenerAttached() {
        // True only when a listener is set and reports itself locked; with no listener the overlay
        // behaves as unlocked.
        return listener != null && listener.isLocked();
    }

    public boolean isControlsShowing() {
        return topBar.getVisibility() == View.VISIBLE || simplePanel.getVisibility() == View.VISIBLE;
    }

    public void removeHideCallback() {
        // Clears any pending auto-hide; a later touch up or showControls can post it again.
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
    }

    public void updateCountText() {
        // Counts above 9 need two or more digits, so both badges drop from text size 11 to 9: a
        // count of 12 gets 9, a count of 9 keeps 11.
        int count = AppSettings.getInstance().getRotateTipsCount();
        if (count > 9) {
            rotateTipsCount.setTextSize(9);
            rotateTipsShadowCount.setTextSize(9);
        } else {
            rotateTipsCount.setTextSize(11);
            rotateTipsShadowCount.setTextSize(11);
        }
        rotateTipsCount.setText(String.valueOf(count));
        rotateTipsShadowCount.setText(String.valueOf(count));
    }

    public void setListener(VideoControlListener listener) {
        this.listener = listener;
    }

    public void setFullscreenMode(boolean full) {
        // Full mode shows only the simple panel and hides the four edge panels at once, cancelling
        // animations first.
        simplePanel.setVisibility(full ? VISIBLE : GONE);
        controlsHelper.cancelAnimations();
        topBar.setVisibility(full ? GONE : View.VISIBLE);
        rightPanel.setVisibility(full ? GONE : View.VISIBLE);
        leftPanel.setVisibility(full ? GONE : View.VISIBLE);
        bottomPanel.setVisibility(full ? GONE : View.VISIBLE);
        // Only with the stored orientation setting at 0 does full mode lock the current
        // orientation, and leaving it returns to sensor rotation; other settings keep their
        // requested orientation.
        if (AppSettings.getInstance().getVideoOrientation() == 0) {
            if (full) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    public void setModeIcon(int playMode, boolean showMessage) {
        if (playModeButton != null) {
            // playMode indexes modeIcons and MODE_TEXTS, so values outside 0..2 throw. With
            // showMessage true the listener must be set; onAttachedToWindow passes false.
            playModeButton.setImageResource(modeIcons[playMode]);
            if (showMessage) {
                listener.showModeMessage(activity.getString(MODE_TEXTS[playMode]));
            }
        }
    }

    public void setSpeedIcon(int speedMode, boolean showMessage) {
        if (speedModeButton != null) {
            // speedMode indexes the parallel arrays speedIcons and speedTexts, eight entries each,
            // so it must lie within 0..7.
            speedModeButton.setImageResource(speedIcons[speedMode]);
            if (showMessage) {
                listener.showSpeedMessage(activity.getString(speedTexts[speedMode]));
            }
        }
    }

    public void showControls(boolean delayHide) {
        // In locked mode only the simple panel returns and the system bars stay hidden; otherwise
        // the bars and all four edge panels show.
        if (!isListenerAttached()) {
            OverlayModeNames.setSystemBarsHidden(activity, false);
        }
        if (isListenerAttached()) {
            simplePanel.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.VISIBLE);
            // delayHide only chooses whether the show animates; the hide timer below is handled
            // either way.
            if (delayHide) {
                controlsHelper.animateShow();
            }
            controlsHelper.resetPanels();
        }
        // 暂停的时不允许隐藏
        removeCallbacks(hideRunnable);
        if (PlaybackController.getInstance().isPlaying()) {
            postDelayed(hideRunnable, HIDE_DELAY);
        }
        // Posting the toggle runs it after the pending layout; turning selection off and on
        // restarts the title marquee from the start.
        titleView.post(() -> {
            titleView.setSelected(false);
            titleView.setSelected(true);
        });
    }

    /**
     * Icons indexed by play time mode 0..2, in the same order as MODE_TEXTS.
     */
    private final int[] modeIcons = new int[]{R.drawable.vector_drawable_play_time_1, R.drawable.vector_drawable_play_time_2, R.drawable.vector_drawable_play_time_0};

    /**
     * Message strings for the play time modes, passed to showModeMessage by index.
     */
    public static final int[] MODE_TEXTS = new int[]{R.string.player_title_mode_close, R.string.player_title_mode_sync, R.string.player_title_mode_continuous};

    /**
     * Names of the three overlay modes stored by AppSettings.setOverlayMode (VideoOverlayModeDialog).
     */
    public static final int[] MODE_NAMES = new int[]{R.string.video_overlay_mode_first, R.string.video_overlay_mode_second, R.string.video_overlay_mode_third};

    /**
     * Eight speed-mode icons; this length sets where the speed button wraps back to mode 0.
     */
    private final int[] speedIcons = new int[]{R.drawable.vector_drawable_play_speed_1, R.drawable.vector_drawable_play_speed_2, R.drawable.vector_drawable_play_speed_3, R.drawable.vector_drawable_play_speed_0, R.drawable.vector_drawable_play_speed_m1, R.drawable.vector_drawable_play_speed_m2, R.drawable.vector_drawable_play_speed_ab_0, R.drawable.vector_drawable_play_speed_ab_1};

    /**
     * Message strings parallel to speedIcons, one per speed mode at the same index.
     */
    private final int[] speedTexts = new int[]{R.string.player_title_speed_1, R.string.player_title_speed_2, R.string.player_title_speed_8, R.string.player_title_speed_6, R.string.player_title_speed_5, R.string.player_title_speed_7, R.string.player_title_speed_ab_0, R.string.player_title_speed_ab_1};

    /**
     * In milliseconds, as postDelayed takes them: the controls hide three seconds after the last
     * touch, menu close or show while a video plays.
     */
    private static final long HIDE_DELAY = 3000;

    /**
     * Field initializers run before the constructor body, so this runnable exists from
     * construction although declared last. It hides the system bars whatever the lock state, then
     * animates the controls out.
     */
    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            // 隐藏虚拟按键
            OverlayModeNames.setSystemBarsHidden(activity, true);
            hideControls(true);
        }
    };


}
