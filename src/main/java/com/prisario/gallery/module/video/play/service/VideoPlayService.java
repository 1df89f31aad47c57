/*
 * A started foreground service keeps a media notification and media session in step with the
 * shared PlaybackController. Callers send actions through startActionWithData, and onStartCommand
 * first makes sure the service is in the foreground on Oreo and later. It then hands the action to
 * the player, to the play-mode setting or to a notification refresh. A refresh runs as the
 * "updateNotification" task, which loads a video frame with Glide; NotificationCoverTarget passes
 * that frame to updateNotificationWithCover, which posts the notification through
 * showNotification. The static running flag and the foregroundFlags bits decide whether the
 * service may post, must enter the foreground, or should stop.
 */
package com.prisario.gallery.module.video.play.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ActivityStack;
import androidx.lifecycle.LifecycleService;

import app.common.AppSettings;
import player.PlaybackController;

import util.FlagUtils;
import util.Logger;
import util.ScreenUtils;
import util.SystemUtils;

import app.task.TaskScheduler;

import notification.MediaManager;
import notification.MediaSessionManager;
import notification.NotificationHelper;

public class VideoPlayService extends LifecycleService {

    /**
     * Entry point for NotificationCoverTarget; bitmap is null when the cover failed or was
     * cleared.
     */
    static void onCoverLoaded(VideoPlayService videoPlayService, ImageEntity imageEntity, Bitmap bitmap) {
        videoPlayService.updateNotificationWithCover(imageEntity, bitmap);
    }

    // Bit flags: 1 = running in foreground, 2 = foreground still required, 4 = foreground stopped on exit
    private int foregroundFlags;
    private Notification currentNotification;

    /**
     * Static so callers can check it before starting the service; set in onCreate and cleared when
     * the service resets, exits or is destroyed.
     */
    private static boolean running;
    public static boolean isRunning() {
        return running;
    }

    /**
     * Built lazily and set to null when the night mode or the notification style changes, so the
     * next build recreates it.
     */
    private NotificationHelper notificationHelper;

    public static void startAction(Context context, String action) {
        startActionWithData(context, action, null);
    }

    public static void startActionWithData(Context context, String action, Parcelable extra) {
        try {
            Intent intent = new Intent(context, VideoPlayService.class);
            intent.setAction(action);
            if (extra != null) {
                intent.putExtra("video_action_data", extra);
            }
            // On Oreo and later a service that is not yet running is started with
            // startForegroundService, which obliges it to call startForeground soon; onCreate does
            // that through startForegroundSafely.
            if (SystemUtils.isAtLeastOreo()) {
                if (isRunning()) {
                    context.startService(intent);
                } else {
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Start failures are logged here rather than thrown to the caller.
            Logger.log("VideoPlayService", e);
        }
    }

    private boolean tvMode;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of the uiMode night bit (see isNightMode) drops the helper and rebuilds
        // the notification.
        boolean tvMode = this.isNightMode(newConfig);
        if (this.tvMode != tvMode) {
            this.tvMode = tvMode;
            this.notificationHelper = null;
            this.scheduleNotificationUpdate();
        }
    }

    /**
     * Enters the foreground with the given notification, building one when it is null. It returns
     * false at once if the service is not running; if no notification can be built or
     * startForeground fails, the service resets and stops.
     */
    private boolean startForegroundSafely(Notification notification) {
        if (!isRunning()) {
            return false;
        }
        if (notification == null) {
            try {
                notification = buildNotification();
            } catch (Exception e) {
                Logger.log("VideoPlayService", e);
            }
        }
        if (notification == null || !startForegroundCompat(notification)) {
            resetAndStop();
            return false;
        }
        return true;
    }

    /**
     * Clears all foreground state and the pending refresh before stopping, so later callbacks see
     * the service as not running.
     */
    private void resetAndStop() {
        foregroundFlags = 0;
        currentNotification = null;
        running = false;
        TaskScheduler.cancel("updateNotification");
        stopSelf();
    }

    private Notification buildNotification() {
        // Builds a notification without a cover from the player's current state.
        MediaManager mediaManager = new MediaManager(PlaybackController.getInstance().getCurrentVideo(), PlaybackController.getInstance().isPlaying(), null);
        if (notificationHelper == null) {
            notificationHelper = NotificationHelper.create(getApplicationContext(), mediaManager, tvMode);
        }
        return notificationHelper.build(mediaManager);
    }

    /**
     * Foreground is wanted while playing or while any activity is open; an exception from the
     * activity count counts as no activity.
     */
    private boolean shouldKeepForeground() {
        if (PlaybackController.getInstance().isPlaying()) {
            return true;
        }
        try {
            return ActivityStack.getInstance().getActivityCount() > 0;
        } catch (Exception ignored) {
        }
        return false;
    }

    private void notifyNotification(Notification notification) {
        try {
            // Uses the same id as startForeground, so this replaces the foreground notification in
            // place.
            notificationHelper.getNotificationManager().notify(123061688, notification);
            currentNotification = notification;
        } catch (Exception e) {
            Logger.log("VideoPlayService", e);
        }
    }

    private boolean startForegroundCompat(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later, type 2 is
                // ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK.
                startForeground(123061688, notification, 2);
            } else {
                startForeground(123061688, notification);
            }
            // Success sets bit 1 (in foreground) and clears bit 2 (still required).
            foregroundFlags = FlagUtils.addFlag(foregroundFlags, 1);
            foregroundFlags = FlagUtils.removeFlag(foregroundFlags, 2);
            currentNotification = notification;
            return true;
        } catch (Exception e) {
            Logger.log("VideoPlayService", e);
            foregroundFlags = FlagUtils.removeFlag(foregroundFlags, 1);
            return false;
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
        // On Oreo bit 4 is left so the next onStartCommand can revive the service and require the
        // foreground again.
        foregroundFlags = SystemUtils.isAtLeastOreo() ? 4 : 0;
        currentNotification = null;
        TaskScheduler.cancel("updateNotification");
    }

    private void scheduleNotificationUpdate() {
        // The cover load runs 50 ms later under this key, the same key cancelled whenever the
        // service stops.
        TaskScheduler.schedule("updateNotification", () -> {
            if (!isRunning()) {
                return;
            }
            ImageEntity imageEntity = PlaybackController.getInstance().getCurrentVideo();
            // Caps the cover size at 720 px, e.g. a 1080 px wide screen gives 720; a single
            // override size applies to both width and height, and frame(0L) takes the video's
            // first frame.
            int screenWidth = Math.min(ScreenUtils.getScreenWidth(this), 720);
            Glide.with(this)
                    .asBitmap()
                    .centerCrop()
                    .frame(0L)
                    .override(screenWidth)
                    .load(imageEntity.getPath())
                    .into(new NotificationCoverTarget(this, imageEntity));
        }, 50L);
    }

    /**
     * Posts the notification, either in the foreground or as a plain update. Before Oreo it always
     * calls startForeground. From Oreo on, a service already in the foreground just updates the
     * notification. Otherwise, when the foreground is still required or wanted, it starts the
     * foreground; it stops the service only if that fails while required, and falls back to a
     * plain notify if the foreground did not start.
     */
    public void showNotification(MediaManager mediaManager) {
        if (!isRunning()) {
            return;
        }
        if (notificationHelper == null) {
            notificationHelper = NotificationHelper.create(getApplicationContext(), mediaManager, tvMode);
        }
        Notification newNotification = notificationHelper.build(mediaManager);
        if (!SystemUtils.isAtLeastOreo()) {
            startForeground(123061688, newNotification);
            return;
        }
        if (FlagUtils.hasFlag(foregroundFlags, 1)) {
            notifyNotification(newNotification);
            return;
        }
        if (FlagUtils.hasFlag(foregroundFlags, 2) || shouldKeepForeground()) {
            boolean kept = FlagUtils.hasFlag(foregroundFlags, 2);
            if (!startForegroundCompat(newNotification) && kept) {
                resetAndStop();
                return;
            }
            if (!FlagUtils.hasFlag(foregroundFlags, 1)) {
                notifyNotification(newNotification);
            }
            return;
        }
        notifyNotification(newNotification);
    }

    private boolean isNightMode(Configuration configuration) {
        // 32 is Configuration.UI_MODE_NIGHT_YES within uiMode.
        return SystemUtils.supportsNightMode() && (configuration.uiMode & 32) == 32;
    }

    public void syncPlayerState(ImageEntity image) {
        // Metadata and play state are pushed only while the media session is active.
        if (MediaSessionManager.getInstance().isActive()) {
            MediaSessionManager.getInstance().updateMetadata(image);
            MediaSessionManager.getInstance().updatePlayState(PlaybackController.getInstance().isPlaying());
        }
    }

    private void updateNotificationWithCover(ImageEntity coverAsset, Bitmap bitmap) {
        // While the floating view renders (mode 2), no notification is posted.
        if (!isRunning() || PlaybackController.getInstance().getDisplayInfo().getMode() == 2) {
            return;
        }
        // Covers that finish after the video has changed are dropped, since the current video no
        // longer matches.
        if (coverAsset.equals(PlaybackController.getInstance().getCurrentVideo())) {
            MediaManager mediaManager = new MediaManager(coverAsset, PlaybackController.getInstance().isPlaying(), bitmap);
            showNotification(mediaManager);
            syncPlayerState(coverAsset);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        tvMode = isNightMode(getResources().getConfiguration());
        MediaSessionManager.getInstance().start();
        if (SystemUtils.isAtLeastOreo()) {
            // Marks the foreground as required before entering it, as startForegroundService
            // demands.
            foregroundFlags = FlagUtils.addFlag(foregroundFlags, 2);
            startForegroundSafely(null);
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        foregroundFlags = 0;
        currentNotification = null;
        TaskScheduler.cancel("updateNotification");
        MediaSessionManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Bit 4 means the service left the foreground on exit but is being started again; it is
        // revived as running and must enter the foreground again.
        if (FlagUtils.hasFlag(foregroundFlags, 4)) {
            running = true;
            foregroundFlags = FlagUtils.removeFlag(foregroundFlags, 4);
            foregroundFlags = FlagUtils.addFlag(foregroundFlags, 2);
        }
        if (!isRunning()) {
            return START_NOT_STICKY;
        }
        // On Oreo and later each command re-enters the foreground, reusing the last notification;
        // on failure the service has already been stopped.
        if (SystemUtils.isAtLeastOreo() && !startForegroundSafely(currentNotification)) {
            return START_NOT_STICKY;
        }
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_UPDATE_NOTIFICATION".equals(action)) {
            scheduleNotificationUpdate();
        } else if ("video_action_play_pause".equals(action)) {
            PlaybackController.getInstance().togglePlay();
        } else if ("video_action_previous".equals(action)) {
            PlaybackController.getInstance().previous();
        } else if ("video_action_next".equals(action)) {
            PlaybackController.getInstance().next();
        } else if ("video_action_random".equals(action)) {
            // Cycles the play mode through 0, 1 and 2, e.g. 2 + 1 = 3 wraps to 0, then refreshes
            // the notification to show it.
            int nextMode = AppSettings.getInstance().getPlayMode() + 1;
            if (nextMode > 2) {
                nextMode = 0;
            }
            AppSettings.getInstance().setPlayMode(nextMode);
            scheduleNotificationUpdate();
        } else if ("video_action_stop".equals(action)) {
            PlaybackController.getInstance().stop();
        } else if ("video_seek_to".equals(action)) {
            // A missing position seeks to 0.
            int progress = intent.getIntExtra("position", 0);
            PlaybackController.getInstance().seekTo(progress);
        } else if ("ACTION_NOTIFICATION_STYLE".equals(action)) {
            notificationHelper = null;
            scheduleNotificationUpdate();
        } else if ("opraton_action_exit".equals(action)) {
            // Exit leaves the foreground, sets bit 4 on Oreo and stops without restart.
            stopForegroundNotification();
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service only when nothing is playing.
        if (!PlaybackController.getInstance().isPlaying()) {
            stopForegroundNotification();
            running = false;
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
