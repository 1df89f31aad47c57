/*
 * Drives VideoCutter2 against Robolectric shadows registered by the source's path. A zero-filled
 * file gives the path, ShadowMediaExtractor gives the track, and ShadowMediaMetadataRetriever
 * gives the duration and size. cut starts the job and pumps the main looper until onComplete
 * fires. The callbacks and the EventBus subscriber write into fields that the assertions read
 * afterwards.
 */
package video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.common.FileUtil;
import app.database.AlbumDatabase;
import event.DataRefreshEvent;

/**
 * Cutting a video through VideoCutter2 on Robolectric's extractor, muxer and metadata shadows: the
 * track the test describes is copied into a new file beside the chosen name (by way of the Trim
 * cache folder), the gallery records the new clip, progress and the end reach the caller on the
 * main thread; a source with nothing to cut ends with no file and no record.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    /**
     * Each progress value, with a parallel entry in progressOnMain recording whether it arrived on
     * the main looper.
     */
    private final List<Float> progress = new ArrayList<>();
    private final List<Boolean> progressOnMain = new ArrayList<>();
    /**
     * The path passed to onComplete; it stays null when the cut ends without a file.
     */
    private String completed;
    /**
     * Set by any onComplete, including one given null, so cut can stop waiting.
     */
    private boolean done;
    private int refreshEvents;

    @Before
    public void setUp() throws Exception {
        ContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Clears the AlbumDatabase singleton, so the getInstance calls in the tests build a fresh
        // instance instead of reusing one an earlier test left in the static field.
        Field field = AlbumDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // Registered here and unregistered in tearDown, so the default bus keeps no subscriber
        // from an earlier test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus delivers the event on the thread that posts it.
     */
    @Subscribe
    public void onRefresh(DataRefreshEvent event) {
        refreshEvents++;
    }

    @Test
    public void cutCopiesTheTrackIntoTheNewFileAndRecordsIt() throws Exception {
        File source = file("DCIM/Camera/clip.3gp", 4000);
        // 5 MiB of samples: the 2 MiB read buffer serves them as three samples.
        byte[] track = new byte[5 * 1024 * 1024];
        // The fixed seed gives the same bytes on every run; the output is compared byte for byte.
        new Random(7).nextBytes(track);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), format, track);
        // A 200 s duration, so the 20 s to 170 s range falls inside the source.
        describe(source, "200000");
        String out = new File(Environment.getExternalStorageDirectory(), "Movies/Cut_clip.3gp").getPath();

        // 20 s .. 170 s: a clip over two minutes, whose samples are copied as they are (the
        // stock extractor shadow neither times samples nor moves on without reading, so the
        // shorter clips' key-frame scan has nothing to find).
        cut(entity(source), out, 20_000, 170_000);

        assertEquals(out, completed);
        assertArrayEquals(track, Files.readAllBytes(new File(out).toPath()));
        // The intermediate copy in the Trim cache is gone once the cut ends.
        assertFalse(new File(FileUtil.getCachePath("Trim") + "Cut_clip.3gp").exists());
        assertFalse(VideoCutter2.isRunning());

        ImageEntity record = AlbumDatabase.getInstance().findImage(out);
        assertNotNull(record);
        // 170000 − 20000 = 150000 ms, the cut range rather than the entity's 60000 or the
        // metadata's 200000.
        assertEquals(150_000, record.getDuration());
        // The record's size is the copied track's 5 MiB, not the 4000-byte source.
        assertEquals(track.length, record.getSize());
        assertEquals("Movies", record.getBucketName());
        assertEquals(AlbumDatabase.getBucketId(new File(out).getParent()), record.getBucketId());
        // 0, although the source entity carried 1234, so the new record does not keep the source's
        // collect time.
        assertEquals(0, record.getCollectTime());

        // 5 MiB read in 2 MiB pieces gives 2 + 2 + 1, so three reports.
        assertEquals(3, progress.size());
        for (int i = 0; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= 0f && progress.get(i) <= 1f);
            assertTrue(progressOnMain.get(i));
        }
        // One DataRefreshEvent, posted for the new clip.
        assertEquals(1, refreshEvents);
    }

    @Test
    public void sourceWithoutTracksToCutFailsWithoutFileOrRecord() throws Exception {
        File source = file("DCIM/Camera/notes.3gp", 100);
        MediaFormat text = new MediaFormat();
        text.setString(MediaFormat.KEY_MIME, "text/vtt");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), text, new byte[64]);
        // 60 s covers 5 s to 50 s, so the failure comes from the text-only track and not from the
        // range.
        describe(source, "60000");
        String out = new File(Environment.getExternalStorageDirectory(), "Movies/Cut_notes.3gp").getPath();

        cut(entity(source), out, 5_000, 50_000);

        // done together with a null completed means onComplete was called with null.
        assertTrue(done);
        assertNull(completed);
        assertFalse(new File(out).exists());
        assertNull(AlbumDatabase.getInstance().findImage(out));
        assertEquals(0, refreshEvents);
        assertFalse(VideoCutter2.isRunning());
    }

    /**
     * Under Robolectric, callbacks posted to the main thread run only when idle() is called here.
     * The loop pumps every 20 ms for up to 20 s of wall time and stops as soon as onComplete sets
     * done.
     */
    private void cut(ImageEntity entity, String out, long startMs, long endMs) throws InterruptedException {
        new VideoCutter2().start2(entity, out, startMs, endMs, new CutCallback() {
            @Override
            public void onProgress(float value) {
                progress.add(value);
                progressOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onComplete(String path) {
                completed = path;
                done = true;
            }
        });
        long until = System.currentTimeMillis() + 20_000;
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test when no onComplete arrives within the 20 s.
        assertTrue("the cut did not end", done);
    }

    /**
     * Registers duration, 320×240 size and 90° rotation under the same DataSource path the cutter
     * opens.
     */
    private static void describe(File source, String durationMs) {
        DataSource ds = DataSource.toDataSource(source.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
    }

    private static ImageEntity entity(File source) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(source.getPath());
        entity.setSize(source.length());
        // 60000 ms and 1234 differ from the metadata and from what the record ends up with, so the
        // assertions can tell the values apart.
        entity.setDuration(60_000L);
        entity.setCollectTime(1234L);
        return entity;
    }

    private static File file(String relative, int size) throws IOException {
        // A zero-filled file of the given size under external storage, with its folders made; its
        // content does not matter, since the shadows answer by path.
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
