/*
 * Builds the playback notification from a MediaManager snapshot: the file name as title, the cover
 * as large icon, and a tap that opens VideoPlayActivity. Four action buttons start
 * VideoPlayService, each with its own action string. create() makes the helper and its
 * low-importance channel. build() can be called again for each change of state, and the caller
 * posts the result through getNotificationManager().
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.play.service.VideoPlayService;

import app.resources.R;
import util.FileUtils;

/**
 * Builds the playback notification: the video's name and cover, a tap that opens the player, and
 * previous, play/pause, next and stop buttons sent to VideoPlayService.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "video_play";
    private final Context context;
    private final NotificationManager notificationManager;
    private final boolean darkMode;

    private NotificationHelper(Context context, boolean darkMode) {
        this.context = context;
        this.darkMode = darkMode;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating a channel again with an
        // existing ID does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.video_play_channel), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * darkMode colours the notification for a dark system theme.
     */
    public static NotificationHelper create(Context context, MediaManager mediaManager, boolean darkMode) {
        return new NotificationHelper(context, darkMode);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Notification build(MediaManager mediaManager) {
        // With no entity the title is an empty string, so build still succeeds.
        String title = mediaManager.getEntity() == null ? "" : FileUtils.getFileName(mediaManager.getEntity().getPath());
        Intent open = new Intent(context, VideoPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Alerts only on the first post, so rebuilding on each play or pause stays silent. The
        // notification is ongoing only while playing, so a paused one can be swiped away. The
        // middle button shows pause while playing and play while paused.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_video_notification)
                .setContentTitle(title)
                .setLargeIcon(mediaManager.getCover())
                .setOnlyAlertOnce(true)
                .setOngoing(mediaManager.isPlaying())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColorized(darkMode)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_video_notification_previous, context.getString(R.string.video_notification_previous), action("video_action_previous", 1))
                .addAction(mediaManager.isPlaying() ? R.drawable.ic_video_notification_pause : R.drawable.ic_video_notification_play,
                        context.getString(mediaManager.isPlaying() ? R.string.video_notification_pause : R.string.video_notification_play), action("video_action_play_pause", 2))
                .addAction(R.drawable.ic_video_notification_next, context.getString(R.string.video_notification_next), action("video_action_next", 3))
                .addAction(R.drawable.ic_video_notification_stop, context.getString(R.string.video_notification_stop), action("video_action_stop", 4));
        return builder.build();
    }

    /**
     * Each button has its own action and request code (1 to 4; the content intent uses 0), so the
     * four PendingIntents stay separate. FLAG_UPDATE_CURRENT refreshes an existing one, and
     * FLAG_IMMUTABLE is required on newer Android versions.
     */
    private PendingIntent action(String action, int requestCode) {
        Intent intent = new Intent(context, VideoPlayService.class).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
