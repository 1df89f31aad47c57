/*
 * Exercises the full-screen player as the preview opens it, with ShadowMediaPlayer standing in for
 * decoding. setUp registers two video paths with different durations and hands PlaybackController
 * a list that mixes a photo with both videos, starting on the first video. It then builds
 * VideoPlayActivity from the intent that VideoPlayActivity.start records. The tests drive the
 * overlay's buttons and seek bar, the long-press and release handlers, and the activity lifecycle.
 * They check state on the PlaybackController singleton, which tearDown stops after every test.
 */
package com.prisario.gallery.activity;

import org.robolectric.shadows.ShadowEnvironment;
import android.os.Environment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.service.VideoPlayService;
import com.prisario.gallery.module.video.play.view.SeekBar;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import app.resources.R;
import player.PlaybackController;

/**
 * The full-screen player: opened through VideoPlayActivity.start on the video PlaybackController
 * was given, it prepares and plays the file, and its overlay controls pause, seek and resume it;
 * holding the picture plays at double speed until released; leaving the screen for the background
 * keeps the video playing in VideoPlayService's foreground notification.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Registered as 20000 ms and 5000 ms clips, so each video's duration shows which one is
     * current.
     */
    private static final String PATH = "/sdcard/DCIM/Camera/clip.mp4";
    private static final String OTHER = "/sdcard/DCIM/Camera/other.mp4";
    /**
     * The record playback starts on; it is the second entry of the list, after the photo.
     */
    private ImageEntity video;
    /**
     * Controller of the set-up activity; the background test drives its lifecycle through it.
     */
    private ActivityController<VideoPlayActivity> controller;

    /**
     * Builds a video record with a path only; setUp changes one such record to an image type.
     */
    private static ImageEntity video(String path) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(path);
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return entity;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The shared holder gets the application before any playback starts.
        ContextHolder.getInstance().init(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTHER), new ShadowMediaPlayer.MediaInfo(5000, 0));
        video = video(PATH);
        // Built as a video and then retyped as an image, so the list passed to play holds one
        // photo and two videos.
        ImageEntity photo = video("/sdcard/DCIM/Camera/photo.jpg");
        photo.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        // What the preview does for a video: hand the list to the player, then open the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Playback starts on the given video at position 0, even though it is not the list's first
        // entry.
        PlaybackController.getInstance().play(Arrays.asList(photo, video, video(OTHER)), video, 0);
        VideoPlayActivity.start(host, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // setup takes the activity through create, start and resume; the idle runs the player
        // callbacks that are posted.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Stops the singleton so the next test starts with no playback.
        PlaybackController.getInstance().stop();
    }

    @Test
    public void startPlaysTheGivenVideoAndOverlayPausesSeeksAndResumes() {
        VideoPlayActivity activity = controller.get();
        PlaybackController player = PlaybackController.getInstance();
        assertTrue(player.isPlaying());
        assertEquals(PATH, player.getCurrentVideo().getPath());
        // The photo is not part of the playlist.
        assertEquals(2, player.getPlaylistSize());
        SeekBar seekBar = activity.findViewById(R.id.video_progress);
        // The seek bar's maximum is the duration in ms; 20000 ms is shown as 00:20.
        assertEquals(20000, seekBar.getMax());
        assertEquals("00:20", ((TextView) activity.findViewById(R.id.video_duration_text)).getText().toString());

        activity.findViewById(R.id.video_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // The play button's selected state follows playing: unselected when paused, selected again
        // after resuming.
        assertFalse(activity.findViewById(R.id.video_start).isSelected());

        VideoOverlayView overlay = activity.findViewById(R.id.video_overlay);
        // Reproduces a user drag: start tracking, move to 12000, stop tracking; the seek happens
        // on stop.
        overlay.onStartTrackingTouch(seekBar);
        seekBar.setProgress(12000);
        overlay.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, player.getCurrentPosition());

        activity.findViewById(R.id.video_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(activity.findViewById(R.id.video_start).isSelected());

        // Next skips to OTHER, the third entry, and keeps playing.
        activity.findViewById(R.id.video_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OTHER, player.getCurrentVideo().getPath());
        assertTrue(player.isPlaying());
    }

    @Test
    public void holdingThePictureDoublesTheSpeedUntilReleased() {
        VideoPlayActivity activity = controller.get();
        PlaybackController player = PlaybackController.getInstance();
        assertEquals(1.0f, player.getSpeed(), 0f);

        activity.onLongPress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.0f, player.getSpeed(), 0f);
        assertEquals("2.0X", ((TextView) activity.findViewById(R.id.video_speed)).getText().toString());
        // Double speed shows its label "2.0X" and the speed layout in the overlay container.
        assertTrue(activity.getOverlayContainer().findViewById(R.id.speedLayout).isShown());

        activity.onRelease();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, player.getSpeed(), 0f);
        // Release returns the speed to 1.0 without pausing.
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingForTheBackgroundKeepsPlayingInTheServiceWithANotification() {
        // Pausing and stopping the activity sends it to the background; playback must continue.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaybackController.getInstance().isPlaying());

        // Robolectric only records the service intent, so the service is built and started by hand
        // from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(VideoPlayService.class.getName(), started.getComponent().getClassName());
        VideoPlayService service = Robolectric.buildService(VideoPlayService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(123061688, shadowOf(service).getLastForegroundNotificationId());
        // The notification title is the current video's file name.
        assertEquals("clip.mp4", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(PlaybackController.getInstance().isPlaying());
    }
}
