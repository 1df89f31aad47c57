/*
 * Runs a media sync over two temporary folders and checks the rows and albums AlbumDatabase ends
 * up with. setUp clears the AlbumDatabase and ImageCacheManager singletons and
 * GalleryConfig.mediaLoaded, writes three files and registers MediaStoreStandIn as the provider
 * for MediaStore.AUTHORITY. It also subscribes the test to EventBus to count DataChangeEvent2
 * posts. Each test starts a sync through ImageCacheManager or MediaManager and calls awaitSync
 * before querying the database. The static helpers are reused by AlbumQueryTest.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.MediaStore;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.GalleryConfig;
import event.DataChangeEvent2;
import executor.BackgroundExecutor;
import stubs.mediastore.MediaStoreStandIn;

/**
 * The media sync: what is in the device's media store (a folder served by the stand-in) reaches
 * gallery.db through the calls the screens make, album by album, and leaves it again when a file
 * goes; what the app keeps on a row survives a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Trip holds two images and Clips one video.
     */
    private File trip;
    private File clips;
    /**
     * Counts DataChangeEvent2 posts; tests reset it to zero to count only the posts of one step.
     */
    private int events;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        resetSingleton(AlbumDatabase.class);
        resetSingleton(ImageCacheManager.class);
        // Cleared so the later check on mediaLoaded proves this test's sync set it.
        GalleryConfig.mediaLoaded = false;
        trip = tmp.newFolder("Trip");
        clips = tmp.newFolder("Clips");
        file(trip, "a.jpg", 3000);
        file(trip, "b.jpg", 2000);
        file(clips, "v.mp4", 1000);
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Registered here and unregistered in tearDown, so the shared default bus holds no
        // subscriber left over from an earlier test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        events++;
    }

    /**
     * Sets the static field named instance to null through reflection; a class without that field
     * throws NoSuchFieldException, and an instance field would make set(null, null) throw
     * NullPointerException.
     */
    static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Writes the file's own name as content so it is not empty, then backdates its modified time
     * by ageSeconds, truncated to whole seconds: with ageSeconds 3000 the time lands 3000 seconds
     * before the current second.
     */
    static File file(File dir, String name, long ageSeconds) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified((System.currentTimeMillis() / 1000 - ageSeconds) * 1000);
        return file;
    }

    /** Waits until the syncs queued so far have run. */
    static void awaitSync() throws InterruptedException {
        // The serial executor runs tasks one at a time in queue order, so the countdown runs only
        // after every task queued before it; the 20-second bound fails the test instead of letting
        // it hang.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getSerialExecutor().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /**
     * Linear search on the exact, case-sensitive bucket name; the first match wins and null means
     * no album has that name.
     */
    static GroupEntity album(List<GroupEntity> albums, String name) {
        for (GroupEntity album : albums) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        return null;
    }

    @Test
    public void syncBringsImagesAndVideosIntoAlbumsByBucket() throws Exception {
        ImageCacheManager.getInstance().preload();
        awaitSync();

        AlbumDatabase db = AlbumDatabase.getInstance();
        // Three rows: type 2 returns the one video and type 1 the two images; v.mp4, only 1000
        // seconds old, sorts first.
        assertEquals(3, db.getAllImages().size());
        assertEquals(1, db.queryImagesByType(2).size());
        assertEquals(2, db.queryImagesByType(1).size());
        // Newest first.
        assertTrue(db.getAllImages().get(0).getPath().endsWith("v.mp4"));

        List<GroupEntity> albums = db.getBucketAlbums(0);
        GroupEntity tripAlbum = album(albums, "Trip");
        GroupEntity clipAlbum = album(albums, "Clips");
        assertNotNull(tripAlbum);
        assertNotNull(clipAlbum);
        assertEquals(2, tripAlbum.getCount());
        assertEquals(trip.getAbsolutePath(), tripAlbum.getAlbumPath());
        // The bucket id is the hashCode of the lower-cased absolute folder path.
        assertEquals(trip.getAbsolutePath().toLowerCase().hashCode(), tripAlbum.getBucketId());
        // Either image may serve as Trip's cover, so both are accepted.
        assertTrue(tripAlbum.getPath().endsWith("a.jpg") || tripAlbum.getPath().endsWith("b.jpg"));
        assertEquals(1, clipAlbum.getVideoCount());
        assertEquals(2, db.queryImages(tripAlbum).size());
        // Only video albums in video mode.
        assertNull(album(db.getBucketAlbums(2), "Trip"));

        // The pages learn that the media is loaded.
        assertTrue(GalleryConfig.mediaLoaded);
        // Only at least one post is required, not an exact count.
        assertTrue(events > 0);
    }

    @Test
    public void refreshDropsRemovedFilesAndAddsNewOnes() throws Exception {
        // A first reload sets the baseline; then b.jpg is deleted and w.mp4 added, and the counter
        // is reset so only the refresh's posts count.
        ImageCacheManager.getInstance().reloadAll();
        awaitSync();
        assertTrue(new File(trip, "b.jpg").delete());
        file(clips, "w.mp4", 100);
        events = 0;

        MediaManager.getInstance().refreshMedia();
        awaitSync();

        AlbumDatabase db = AlbumDatabase.getInstance();
        assertNull(db.findImage(new File(trip, "b.jpg").getAbsolutePath()));
        assertNotNull(db.findImage(new File(clips, "w.mp4").getAbsolutePath()));
        assertEquals(1, album(db.getBucketAlbums(0), "Trip").getCount());
        assertEquals(2, album(db.getBucketAlbums(0), "Clips").getCount());
        // One change set gives exactly one event.
        assertEquals(1, events);

        // Nothing changed: no reload event.
        ImageCacheManager.getInstance().refresh();
        awaitSync();
        // A refresh that finds nothing new or removed posts no event, so the count stays at one.
        assertEquals(1, events);
    }

    @Test
    public void whatTheAppKeepsOnARowSurvivesAFullReload() throws Exception {
        ImageCacheManager.getInstance().reloadAll();
        awaitSync();
        AlbumDatabase db = AlbumDatabase.getInstance();
        ImageEntity a = db.findImage(new File(trip, "a.jpg").getAbsolutePath());
        // Favourite flag, a 90-degree rotation and the hidden state are kept only by the app, not
        // read from the files, so a second full reload must carry them over.
        db.setFlag(Collections.singletonList(a), true);
        db.updateRotation(a, 90);
        ImageEntity b = db.findImage(new File(trip, "b.jpg").getAbsolutePath());
        db.setHidden(Collections.singletonList(b), true);

        ImageCacheManager.getInstance().reloadAll();
        awaitSync();

        ImageEntity a2 = db.findImage(a.getPath());
        assertTrue(a2.isFavorite());
        assertEquals(90, a2.getOrientation());
        // findImage still returns the hidden row while getAllImages leaves it out.
        assertTrue(db.findImage(b.getPath()).isHidden());
        assertFalse(db.getAllImages().contains(b));
        // A type-2 Favorites group queries the favourites and finds only a.jpg.
        assertEquals(1, db.queryImages(new GroupEntity(2, "Favorites", "Favorites")).size());
    }
}
