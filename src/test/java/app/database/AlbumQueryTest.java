/*
 * Builds a small gallery database from three temporary folders and checks what AlbumDatabase and
 * AlbumHelper.getAlbumsForTab return over it. setUp clears the AlbumDatabase and ImageCacheManager
 * singletons, writes four files with staggered ages, points MediaStoreStandIn at the temporary
 * root, registers it under MediaStore.AUTHORITY, runs a full reload and waits for it. Each test
 * therefore starts from the same four synced rows. It then changes rows through one db call and
 * reads them back through other queries. The helpers resetSingleton, file, awaitSync and album are
 * shared with MediaSyncTest.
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
import com.prisario.gallery.entity.ImageGroupEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.AppSettings;
import app.gallery.AlbumHelper;
import stubs.mediastore.MediaStoreStandIn;

/**
 * The album and media queries the pages rest on, over media synced from folders the test makes:
 * groups of albums, pinned albums first in the saved order, hidden items out of every list, and
 * renames and moves rewriting the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumQueryTest {

    /**
     * TemporaryFolder gives every test a fresh root and deletes it afterwards, so files, folders
     * and their paths never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private AlbumDatabase db;
    /**
     * Trip holds two images, Pets one image and Work one video; their absolute paths also decide
     * the bucket ids the synced rows get.
     */
    private File trip;
    private File pets;
    private File work;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        // The singletons are cleared before the provider is set up, so the next getInstance builds
        // a database and cache over this test's files instead of keeping the previous test's rows.
        MediaSyncTest.resetSingleton(AlbumDatabase.class);
        MediaSyncTest.resetSingleton(ImageCacheManager.class);
        trip = tmp.newFolder("Trip");
        pets = tmp.newFolder("Pets");
        work = tmp.newFolder("Work");
        // Ages are in seconds before now: t1 50000, t2 40000, p1 30000, w1 100, so w1.mp4 is the
        // newest item and t1 the oldest.
        MediaSyncTest.file(trip, "t1.jpg", 50000);
        MediaSyncTest.file(trip, "t2.jpg", 40000);
        MediaSyncTest.file(pets, "p1.jpg", 30000);
        MediaSyncTest.file(work, "w1.mp4", 100);
        // The files must exist before the provider is registered and reloadAll scans the root, or
        // the sync would find an empty folder.
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // reloadAll queues the sync on the background serial executor; awaitSync blocks until it
        // has run, so every query below sees the synced rows.
        ImageCacheManager.getInstance().reloadAll();
        MediaSyncTest.awaitSync();
        db = AlbumDatabase.getInstance();
    }

    /**
     * Looks the album up by name in getBucketAlbums(0), which in these tests lists both image and
     * video folders; it returns null for an unknown name, so a following getCount would throw.
     */
    private GroupEntity album(String name) {
        return MediaSyncTest.album(db.getBucketAlbums(0), name);
    }

    /**
     * Casts every element to GroupEntity, so a list holding any other type throws
     * ClassCastException; the list order is kept so assertions can check exact order.
     */
    private List<String> names(List list) {
        List<String> names = new ArrayList<>();
        for (Object o : list) {
            names.add(((GroupEntity) o).getBucketName());
        }
        return names;
    }

    @Test
    public void aGroupHoldsItsAlbumsAndTheirMedia() {
        GroupEntity group = new GroupEntity(GroupEntity.TYPE_GROUP);
        group.setBucketName("Holidays");
        // An empty GroupEntity serves as the parent here and as the top level in getChildGroups
        // below; an id above zero shows the row was written.
        long id = db.insertGroup(group, new GroupEntity());
        assertTrue(id > 0);

        // moveToGroup returns how many albums it moved, here both Trip and Pets.
        assertEquals(2, db.moveToGroup(Arrays.asList(album("Trip"), album("Pets")), group));

        // The children come back in the order they were moved in.
        assertEquals(Arrays.asList("Trip", "Pets"), names(db.getChildAlbums(group)));
        assertEquals(Collections.singletonList("Holidays"), names(db.getChildGroups(new GroupEntity())));
        // Three media: t1 and t2 from Trip plus p1 from Pets; Work's video is outside the group.
        assertEquals(3, db.queryImagesOfGroups(Collections.singletonList(group)).size());
        assertEquals(3, db.getGroupImages(group).size());

        // On the albums tab the group stands at the top level and its albums do not.
        List tab = AlbumHelper.getAlbumsForTab(context, 0);
        List<String> tabNames = names(tab);
        assertTrue(tabNames.contains("Holidays"));
        assertTrue(tabNames.contains("Work"));
        assertFalse(tabNames.contains("Trip"));
        // On the tab the group's count is its two albums, not its three media, and each album
        // supplies one cover.
        GroupEntity holidays = (GroupEntity) tab.get(tabNames.indexOf("Holidays"));
        assertEquals(2, holidays.getCount());
        assertEquals(2, holidays.getCoverAlbumList().size());
    }

    @Test
    public void pinnedAlbumsComeFirstThenTheSavedOrder() {
        // Sort type 4 is chosen before saving so that the tab follows the order saveGroupOrder
        // stores, as the next assertion checks.
        AppSettings.getInstance().setAlbumSortType(4);
        // The fixed videos album stands on the tab beside the folders.
        List tab = AlbumHelper.getAlbumsForTab(context, 0);
        // Videos is taken from the tab itself because album() only searches bucket albums; it goes
        // into the saved list so all four tab entries have a position.
        GroupEntity videos = (GroupEntity) tab.get(names(tab).indexOf("Videos"));
        db.saveGroupOrder(Arrays.asList(album("Work"), album("Pets"), album("Trip"), videos));
        assertEquals(Arrays.asList("Work", "Pets", "Trip", "Videos"), names(AlbumHelper.getAlbumsForTab(context, 0)));

        // Flagging Trip lifts it ahead of the saved order, giving Trip, Work, Pets, Videos, while
        // the others keep their saved relative order.
        db.setFlag(Collections.singletonList(album("Trip")), true);
        assertEquals(Arrays.asList("Trip", "Work", "Pets", "Videos"), names(AlbumHelper.getAlbumsForTab(context, 0)));

        // Clearing the flag returns Trip to its saved third place.
        db.setFlag(Collections.singletonList(album("Trip")), false);
        assertEquals(Arrays.asList("Work", "Pets", "Trip", "Videos"), names(AlbumHelper.getAlbumsForTab(context, 0)));
    }

    @Test
    public void hiddenItemsLeaveEveryList() {
        ImageEntity t1 = db.findImage(new File(trip, "t1.jpg").getAbsolutePath());
        // Rows are looked up by absolute path; setHidden returns the number of rows it changed,
        // here one.
        assertEquals(1, db.setHidden(Collections.singletonList(t1), true));

        // The hidden row leaves the all-media list, the Trip count (2 to 1), the bucket query and
        // the timeline, yet it is still stored, since unhiding restores the count to 2.
        assertFalse(db.getAllImages().contains(t1));
        assertEquals(1, album("Trip").getCount());
        assertFalse(db.queryImagesByBucket(album("Trip").getBucketId(), 0).contains(t1));
        assertFalse(db.getGroupsAscending(0).contains(t1));

        db.setHidden(Collections.singletonList(t1), false);
        assertTrue(db.getAllImages().contains(t1));
        assertEquals(2, album("Trip").getCount());
    }

    @Test
    public void theTimelineIsSplitByDayNewestFirstInTwoParts() {
        // The timeline mixes ImageGroupEntity day headers with ImageEntity items and starts with a
        // header; each header must hold at least one item.
        List timeline = db.getGroupsAscending(0);
        assertTrue(timeline.get(0) instanceof ImageGroupEntity);
        List<ImageEntity> items = new ArrayList<>();
        for (Object o : timeline) {
            if (o instanceof ImageEntity) {
                items.add((ImageEntity) o);
            } else {
                assertFalse(((ImageGroupEntity) o).getImages().isEmpty());
            }
        }
        // All four synced files appear once; the order check allows equal dates because it uses
        // greater-or-equal.
        assertEquals(4, items.size());
        for (int i = 1; i < items.size(); i++) {
            assertTrue(items.get(i - 1).getDateTaken() >= items.get(i).getDateTaken());
        }
        // The page loads the newest items first, then the rest: together each item once.
        List first = db.getGroupsDescending(1);
        List rest = db.getGroupsAscending(1);
        assertTrue(first.contains(items.get(0)) && !rest.contains(items.get(0)));
        // first.size() - 1 drops the one header of the first part, leaving the newest item, w1;
        // rest adds the other three items, so 1 + 3 covers all four with none twice.
        assertEquals(1 + 3, first.size() - 1 + rest.stream().filter(o -> o instanceof ImageEntity).count());
    }

    @Test
    public void aLabelGroupHasItsOwnNewestItemAsCover() {
        ImageEntity p1 = db.findImage(new File(pets, "p1.jpg").getAbsolutePath());
        // Giving p1 a name makes it a label group; the group named Rex uses p1's own path as its
        // cover.
        db.renameImage(p1, "Rex");
        List<GroupEntity> labels = db.getFaceGroups();
        assertEquals(Collections.singletonList("Rex"), names(labels));
        assertEquals(p1.getPath(), labels.get(0).getPath());
    }

    @Test
    public void renamesAndMovesRewriteTheRows() {
        // A file renamed in place keeps its row under the new path.
        ImageEntity t1 = db.findImage(new File(trip, "t1.jpg").getAbsolutePath());
        // The old path is kept before setPath because rename needs it to find the row; the disk
        // rename happens first so the file exists under its new path.
        String oldPath = t1.getPath();
        File renamed = new File(trip, "renamed.jpg");
        assertTrue(new File(oldPath).renameTo(renamed));
        t1.setPath(renamed.getAbsolutePath());
        db.rename(t1, oldPath);
        // The old path no longer finds a row while Trip still lists two media, so the row was
        // rewritten, not dropped.
        assertNull(db.findImage(oldPath));
        assertEquals(2, db.queryImages(album("Trip")).size());

        // A file moved to another folder moves to that album.
        ImageEntity t2 = db.findImage(new File(trip, "t2.jpg").getAbsolutePath());
        String from = t2.getPath();
        File moved = new File(pets, "t2.jpg");
        assertTrue(new File(from).renameTo(moved));
        t2.setPath(moved.getAbsolutePath());
        // updateImage with the previous path moves the row; its bucket id becomes the hashCode of
        // the lower-cased Pets path, so Trip drops to 1 and Pets rises to 2.
        db.updateImage(t2, from);
        ImageEntity row = db.findImage(moved.getAbsolutePath());
        assertNotNull(row);
        assertEquals(pets.getAbsolutePath().toLowerCase().hashCode(), row.getBucketId());
        assertEquals(1, album("Trip").getCount());
        assertEquals(2, album("Pets").getCount());

        // An album renamed keeps its saved row.
        GroupEntity petsAlbum = album("Pets");
        // updateGroup stores the album's row first, and renameGroup then reports rewriting exactly
        // that one row.
        db.updateGroup(petsAlbum);
        assertEquals(1, db.renameGroup(petsAlbum, "Animals"));
        // getAllGroups lists the new name and no longer the old one.
        assertTrue(names(db.getAllGroups()).contains("Animals"));
        assertFalse(names(db.getAllGroups()).contains("Pets"));
    }
}
