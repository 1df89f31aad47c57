package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.floating.FloatingWindow;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import app.common.ImageActions;
import app.database.AlbumDatabase;
import app.dialog.SubtitleDialog;
import app.dialog.SubtitleDownloadDialog2;
import app.resources.R;
import app.resources.ResourceIds2;
import player.PlaybackController;
import stubs.subtitles.SubtitleServerStandIn;
import subtitle.SubtitleDownloader;
import testing.GalleryTestHost;

/**
 * The video jobs from where the player and the preview offer them: a subtitle searched and
 * downloaded from the player's subtitle button shows on the picture and every dialog closes; double
 * taps step by the set seconds and a drag on the left half sets the brightness; the player's
 * floating button moves playback into the floating window; a cut asked for through
 * ImageActions.cutVideo is saved as a new file beside the video and recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Root passed to GalleryTestHost.start; it is new for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the subtitle download test creates it, so it stays null in the others.
     */
    private SubtitleServerStandIn server;

    @After
    public void tearDown() throws Exception {
        // PlaybackController is a singleton, so playback is stopped here to keep the next test
        // from starting with something playing.
        PlaybackController.getInstance().stop();
        // System properties live for the whole JVM, so the server URL set by one test is cleared
        // before the next.
        System.clearProperty(SubtitleDownloader.SERVER_SETTING);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a bare video record. file.length() gives its size, which is 0 for a file that does
     * not exist.
     */
    private static ImageEntity video(File file) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setSize(file.length());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return entity;
    }

    /**
     * Writes the bytes under external storage, creating parent folders and overwriting any earlier
     * file.
     */
    private static File file(String relative, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** The player on the first of the videos, as the preview opens it. */
    private VideoPlayActivity openPlayer(ImageEntity... videos) throws Exception {
        // Registers each path as a 20000 ms clip; the shadow media player can only open sources
        // that have media info added.
        GalleryTestHost.start(tmp.getRoot());
        for (ImageEntity video : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        // A plain Activity is enough to call start, since the test only reads the intent it
        // records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Playback starts on the first video at position 0, so at least one video must be passed.
        PlaybackController.getInstance().play(Arrays.asList(videos), videos[0], 0);
        VideoPlayActivity.start(host, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player must already be playing once the activity is set up and the looper is idle.
        assertTrue(PlaybackController.getInstance().isPlaying());
        return activity;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s, until a fragment with the tag appears.
     * It does not fail on its own, so callers assert on the fragment afterwards.
     */
    private static void awaitShown(VideoPlayActivity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void subtitleSearchedAndDownloadedFromThePlayerShowsOnThePicture() throws Exception {
        server = new SubtitleServerStandIn(0);
        // One English entry whose single SRT cue covers 0 to 30 s; playback sits at 0, so the cue
        // is active as soon as it loads.
        server.add("Holiday", "Holiday.eng.srt", "eng", "English", "1\n00:00:00,000 --> 00:00:30,000\nHello there\n");
        System.setProperty(SubtitleDownloader.SERVER_SETTING, server.getUrl());
        // The content is 100 zero bytes; the shadow player plays it from its registered info, not
        // from the file.
        VideoPlayActivity activity = openPlayer(video(file("DCIM/Camera/holiday.mp4", new byte[100])));
        SubtitleView subtitleView = activity.findViewById(R.id.subtitle_view);
        assertEquals("", subtitleView.getText().toString());

        activity.findViewById(R.id.video_subtitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the subtitle button pauses playback while the dialogs are open.
        assertFalse(PlaybackController.getInstance().isPlaying());
        DialogFragment search = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SubtitleDownloadDialog2.class.getName());
        assertNotNull(search);
        // The search field starts with the video's file name, extension included.
        assertEquals("holiday.mp4", ((EditText) search.getView().findViewById(ResourceIds2.subtitle_name)).getText().toString());
        search.getView().findViewById(ResourceIds2.subtitle_download).performClick();
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());

        // The search runs off the main thread; when the results dialog appears, the searching
        // dialog must already be closed.
        awaitShown(activity, SubtitleDialog.class.getName());
        assertFalse(searching.isShowing());
        DialogFragment results = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SubtitleDialog.class.getName());
        assertNotNull(results);
        RecyclerView list = results.getView().findViewById(ResourceIds2.subtitle_list);
        // The list is measured and laid out by hand at 600 by 800 so the RecyclerView creates its
        // row views; without a layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        assertEquals(1, list.getChildCount());
        // The row title starts with the file name followed by the language name.
        assertTrue(((TextView) list.getChildAt(0).findViewById(ResourceIds2.subtitle_title)).getText().toString().startsWith("Holiday.eng.srt English"));
        list.getChildAt(0).performClick();
        results.getView().findViewById(ResourceIds2.subtitle_download).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());

        // Waits up to about 5 s for the downloaded cue to reach the subtitle view, after which the
        // downloading dialog must be gone.
        for (int i = 0; i < 100 && subtitleView.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(downloading.isShowing());
        assertEquals("Hello there", subtitleView.getText().toString());
        String saved = PlaybackController.getInstance().getCurrentVideo().getSubtitlePath();
        // The download is saved under a subtitle folder, named after the video with an .srt
        // extension, and set on the current video.
        assertTrue(saved.endsWith("subtitle/holiday.srt"));
        assertTrue(new File(saved).isFile());
    }

    @Test
    public void aWebVttSubtitleWithoutHoursShowsOnThePicture() throws Exception {
        ImageEntity walk = video(file("DCIM/Camera/walk.mp4", new byte[10]));
        // WebVTT timings written as minutes:seconds without hours; the path is set on the record
        // before playback begins.
        walk.setSubtitlePath(file("DCIM/Camera/walk.vtt", "WEBVTT\n\n00:00.000 --> 00:30.000\nHello there\n".getBytes()).getPath());
        VideoPlayActivity activity = openPlayer(walk);
        SubtitleView subtitleView = activity.findViewById(R.id.subtitle_view);
        for (int i = 0; i < 100 && subtitleView.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Hello there", subtitleView.getText().toString());
    }

    @Test
    public void doubleTapsStepByTheSetSecondsAndADragOnTheLeftSetsBrightness() throws Exception {
        VideoPlayActivity activity = openPlayer(video(file("DCIM/Camera/walk.mp4", new byte[10])));
        PlaybackController player = PlaybackController.getInstance();
        // Pausing before the seek keeps the position fixed, so each step can be checked exactly.
        player.pause();
        player.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idle();

        // true steps forward: 5000 + 10000 = 15000, so each step here is 10 s. Stepping back twice
        // gives 5000, then 0, because -5000 is clamped to the start.
        activity.onDoubleTap(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000, player.getCurrentPosition());
        activity.onDoubleTap(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player.getCurrentPosition());
        activity.onDoubleTap(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Never before the start.
        assertEquals(0, player.getCurrentPosition());

        // The texture's parent is used as the gesture area, and its height must be laid out
        // because the drag is taken as a fraction of it.
        View root = (View) activity.findViewById(R.id.video_texture).getParent();
        assertTrue(root.getHeight() > 0);
        // A drag of the full height on the left drives brightness to its floor of 0. A drag of
        // -0.4 times the height then raises it by 0.4, to 0.4 within 0.02.
        activity.onScroll(0, root.getHeight(), true);
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.onScroll(0, -root.getHeight() * 0.4f, true);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.02f);
        // The right half does not touch it.
        activity.onScroll(0, -root.getHeight() * 0.4f, false);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.02f);
    }

    @Test
    public void floatingButtonMovesPlaybackIntoTheFloatingWindow() throws Exception {
        // The shadow settings report overlay permission as granted, which the floating window
        // needs.
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlayActivity activity = openPlayer(video(file("DCIM/Camera/a.mp4", new byte[10])),
                video(file("DCIM/Camera/b.mp4", new byte[10])));

        // This button hands playback to the floating window: the window shows, the activity
        // finishes and the video keeps playing.
        activity.findViewById(R.id.video_next_once).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FloatingWindow.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(PlaybackController.getInstance().isPlaying());

        // The floating window's volume button mutes, then unmutes.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplication().getSystemService(WindowManager.class));
        View volume = windows.getViews().get(windows.getViews().size() - 1).findViewById(ResourceIds2.video_btn_setting);
        volume.performClick();
        assertTrue(PlaybackController.getInstance().isMuted());
        volume.performClick();
        assertFalse(PlaybackController.getInstance().isMuted());
        // Stopping playback also closes the floating window.
        PlaybackController.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatingWindow.isShowing());
    }

    @Test
    public void cutFromThePreviewIsSavedAsANewFileAndRecorded() throws Exception {
        // 3 MiB of random bytes from seed 3, so every run produces the same data. The extractor
        // serves them as the video track, and the cut file must contain exactly these bytes.
        byte[] track = new byte[3 * 1024 * 1024];
        new Random(3).nextBytes(track);
        // A 4000-byte placeholder with a .3gp extension; the output keeps that extension.
        File source = file("DCIM/Camera/trip.3gp", new byte[4000]);
        GalleryTestHost.start(tmp.getRoot());
        DataSource ds = DataSource.toDataSource(source.getPath());
        // The player, extractor and retriever are all keyed on the same data source: 200000 ms
        // duration and a 320 by 240 AVC track.
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaExtractor.addTrack(ds, MediaFormat.createVideoFormat("video/avc", 320, 240), track);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");

        // The preview is only built, not set up, because cutVideo uses it just to start
        // VideoCutActivity.
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class).get();
        ImageActions.cutVideo(preview, video(source));
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoCutActivity> controller = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        VideoCutActivity activity = controller.get();
        // Save becomes enabled once the cut screen has loaded the video; this waits up to about 5
        // s.
        for (int i = 0; i < 100 && !activity.findViewById(ResourceIds2.save).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.findViewById(ResourceIds2.save).isEnabled());
        activity.findViewById(ResourceIds2.save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The suggested name is "Cut_" plus the source's base name, which gives Cut_trip.3gp
        // beside the source.
        assertEquals("Cut_trip", ((EditText) rename.findViewById(ResourceIds2.renameEditText)).getText().toString());
        rename.findViewById(ResourceIds2.renameConfirm).performClick();

        // Writing 3 MiB runs off the main thread, so this waits up to 400 rounds, at least 20 s,
        // for the screen to finish with RESULT_OK.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File out = new File(source.getParent(), "Cut_trip.3gp");
        assertTrue(Arrays.equals(track, Files.readAllBytes(out.toPath())));
        ImageEntity record = AlbumDatabase.getInstance().findImage(out.getPath());
        assertNotNull(record);
        // The new record takes the 200000 ms duration given by the registered metadata.
        assertEquals(200_000, record.getDuration());
    }
}
