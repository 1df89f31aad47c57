/*
 * Runs FileOperationTask synchronously on files written under the external-storage DCIM/Camera
 * folder. The run helper calls task.run() and then idles the main looper so the completion count
 * arrives. The item type picks the action: MoveItem moves to a dest or target path, ImageItem
 * deletes, SourceItem renames and CopyTask copies. Trash and vault records go through
 * AlbumOrderStore, whose singleton is reset by reflection before each test. The item callbacks
 * here write those records the way the named app actions do, and the tests cover trash and
 * restore, restore clashes, vault albums, renames of files and folders, and copy beside move.
 */
package operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.task.CopyTask;
import listener.ItemOperationCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import source.ImageSource;
import storage.NamingUtils;
import storage.PathUtils;
import store.AlbumOrderStore;

/**
 * The file actions on files the test makes: each moves the files and leaves the vault/trash records
 * as the actions' item callbacks write them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTaskTest {

    /**
     * The application context, passed to every task and read by the callbacks.
     */
    private Context context;
    /**
     * The Camera folder under Robolectric's external storage; folders the tests create sit beside
     * it in DCIM.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        // Clears the store's static instance so each test builds a new one with no records from
        // earlier tests.
        Field field = AlbumOrderStore.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        root = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        root.mkdirs();
    }

    private File make(String name, String text) throws IOException {
        File file = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    private static ImageEntity image(File file) {
        // The bucket name is the parent folder's name, Camera for files made here.
        ImageEntity image = new ImageEntity();
        image.setFilePath(file.getAbsolutePath());
        image.setBucketName(file.getParentFile().getName());
        return image;
    }

    /** Runs the task as TaskExecutor would, then delivers its main-thread result; gives the count. */
    private static int run(FileOperationTask task) {
        // Stays -1 if onComplete never runs, so a missing result shows as -1 rather than 0.
        final int[] count = {-1};
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> items, int n) {
                count[0] = n;
            }
        });
        // The result reaches the listener only after the main looper runs, hence the idle right
        // after.
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }

    private static String read(File file) throws IOException {
        // Uses the platform default charset, the same one make writes with.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    @Test
    public void trashThenRestoreBringsTheFileBackAndPurgeDeletesIt() throws Exception {
        File file = make("a.jpg", "A");
        ImageEntity image = image(file);
        // Into the trash, as ImageActions.moveImagesToTrash does.
        FileOperationTask trash = new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new MoveItem(image))));
        trash.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                // item.getData() is the entity handed to MoveItem, so the changes below land on
                // that object before it is stored.
                ImageEntity e = (ImageEntity) item.getData();
                String oldPath = e.getFilePath();
                // originalPath is what the restore below reads to find the way back.
                e.setOriginalPath(oldPath);
                e.setDeleteTime(System.currentTimeMillis());
                e.setFilePath(e.getDestPath());
                AlbumOrderStore.getInstance().add(e);
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
                ImageEntity e = (ImageEntity) item.getData();
                // onItemPrepare runs before the file moves, so the dest path has to be set here
                // for the move to have a destination.
                e.setDestPath(NamingUtils.getRecycleDest(ctx, e.getFilePath(), 1));
            }
        });
        assertEquals(1, run(trash));
        assertFalse(file.exists());
        List<ImageEntity> trashed = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, trashed.size());
        ImageEntity record = trashed.get(0);
        assertEquals(file.getAbsolutePath(), record.getOriginalPath());
        assertTrue(new File(record.getFilePath()).exists());
        // The trash folder gets a .nomedia file, which keeps media scanners from listing what is
        // in it.
        assertTrue(new File(new File(record.getFilePath()).getParent(), ".nomedia").exists());

        // Back out, as ExportImageCallback does.
        FileOperationTask restore = new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new MoveItem(record))));
        restore.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                ImageEntity e = (ImageEntity) item.getData();
                // The record is removed under its trash path, read before filePath changes to the
                // restored path; swapping these two lines would miss the record.
                AlbumOrderStore.getInstance().remove(e.getFilePath());
                e.setFilePath(e.getDestPath());
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
                ImageEntity e = (ImageEntity) item.getData();
                // Goes back to originalPath; if that path is taken, a numbered name is chosen
                // instead, as the next test shows.
                e.setDestPath(NamingUtils.getRestoreDest(e.getFilePath(), e.getOriginalPath()));
            }
        });
        assertEquals(1, run(restore));
        // Content "A" at the first path shows the same file came back.
        assertEquals("A", read(file));
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());

        // Deleting for good removes the file.
        assertEquals(1, run(new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new ImageItem(image(file)))))));
        assertFalse(file.exists());
    }

    @Test
    public void restoreToATakenPlaceKeepsBothFiles() throws Exception {
        File taken = make("b.jpg", "new");
        // With b.jpg already at the original place, the dest becomes b_1.jpg in that folder: the
        // suffix _1 goes before the extension.
        String dest = NamingUtils.getRestoreDest("/x/b.jpg", taken.getAbsolutePath());
        assertEquals(new File(root, "b_1.jpg").getAbsolutePath(), dest);
    }

    @Test
    public void vaultItemsKeepTheirAlbumAndGoToTrashAndBack() throws Exception {
        File file = make("c.jpg", "C");
        ImageEntity image = image(file);
        // The vault dest is set up front; with no callback the task only moves the file there.
        image.setDestPath(NamingUtils.getPrivateDest(context, image.getFilePath(), 1));
        assertEquals(1, run(new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new MoveItem(image))))));
        // As ImageActions.moveToPrivateAlbum records it.
        image.setOriginalPath(file.getAbsolutePath());
        image.setPrivateTime(System.currentTimeMillis());
        image.setFilePath(image.getDestPath());
        // The album name Trip groups the vault record, and getBucketImages and getAlbums find it
        // by that name.
        image.setAlbumName("Trip");
        AlbumOrderStore store = AlbumOrderStore.getInstance();
        store.add(image);
        assertFalse(file.exists());
        assertEquals(1, store.getBucketImages("Trip").size());
        assertEquals("Trip", ((com.prisario.gallery.entity.GroupEntity) store.getAlbums().get(0)).getBucketName());

        // Out of the album: the item is loose (album 100).
        List<ImageEntity> items = store.loadImages(false);
        // Removing with an empty album name leaves the item loose: it then shows in
        // loadImages(true), and the first album from getAlbums(true) has the loose id.
        assertTrue(store.removeImages(items, ""));
        assertEquals(1, store.loadImages(true).size());
        assertEquals(AlbumOrderStore.LOOSE_ALBUM_ID, ((com.prisario.gallery.entity.GroupEntity) store.getAlbums(true).get(0)).getAlbumId());

        // Deleted from the vault it goes to the trash and comes back.
        store.move(items, true);
        // move(items, true) sends the vault items to the trash, so they leave loadImages(false)
        // and appear in getAllImages; move(items, false) brings them back.
        assertTrue(store.loadImages(false).isEmpty());
        assertEquals(1, store.getAllImages().size());
        store.move(items, false);
        assertEquals(1, store.loadImages(false).size());

        // Restored out of the vault to where it came from.
        ImageEntity vaulted = (ImageEntity) store.loadImages(false).get(0);
        // The restore reads the originalPath recorded when the item entered the vault.
        vaulted.setDestPath(NamingUtils.getRestoreDest(vaulted.getFilePath(), vaulted.getOriginalPath()));
        assertEquals(1, run(new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new MoveItem(vaulted))))));
        // With no item callback set, the vault record is removed by hand using the vault path the
        // entity still holds.
        store.remove(vaulted.getFilePath());
        assertEquals("C", read(file));
        assertTrue(store.getImages().isEmpty());
    }

    @Test
    public void renameRefusesATakenNameAndRenamesAlbumFolders() throws Exception {
        File file = make("d.jpg", "D");
        make("e.jpg", "E");
        ImageEntity image = image(file);
        // The rename target e.jpg already exists, so this attempt must fail.
        image.setDestPath(PathUtils.getRenamedPath(image.getFilePath(), "e"));
        boolean[] denied = {false};
        FileOperationTask task = new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new SourceItem(image))));
        // With permission requests on, the refused rename reports through onDenied, which the test
        // records.
        task.setRequestPermission(true);
        task.setOnDenied(() -> denied[0] = true);
        // Count 0 means nothing was renamed, and e.jpg still holds E.
        assertEquals(0, run(task));
        assertTrue(denied[0]);
        assertEquals("E", read(new File(root, "e.jpg")));

        image.setDestPath(PathUtils.getRenamedPath(image.getFilePath(), "f"));
        assertEquals(1, run(new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new SourceItem(image))))));
        assertEquals("D", read(new File(root, "f.jpg")));

        File album = new File(root.getParentFile(), "Old");
        album.mkdirs();
        new File(album, "g.jpg").createNewFile();
        // The album path is given with a trailing slash; the result is the path of the renamed New
        // folder.
        final String newPath = PathUtils.getRenamedAlbumPath(album.getAbsolutePath() + "/", "New");
        // An ImageSource whose path is a folder: renaming it moves the whole album along with its
        // files.
        ImageSource source = new ImageSource() {
            public android.net.Uri getUri(int type) { return null; }
            public String getDestPath() { return newPath; }
            public String getMimeType() { return ""; }
            public String getPath() { return album.getAbsolutePath(); }
        };
        assertEquals(1, run(new FileOperationTask(context, new ArrayList<>(Collections.singletonList(new SourceItem(source))))));
        assertTrue(new File(newPath, "g.jpg").exists());
        assertFalse(album.exists());
    }

    @Test
    public void copyKeepsTheSourceAndMoveDoesNotBothOverwriting() throws Exception {
        File a = make("h.jpg", "H");
        File b = make("i.jpg", "I");
        // An album folder beside Camera; h.jpg inside it already holds "old" to force a clash.
        File target = new File(root.getParentFile(), "Album");
        target.mkdirs();
        File clash = new File(target, "h.jpg");
        try (FileOutputStream out = new FileOutputStream(clash)) {
            out.write("old".getBytes());
        }
        ImageEntity copy = image(a);
        // The copy is aimed straight at the clashing file.
        copy.setTargetPath(clash.getAbsolutePath());
        ImageEntity move = image(b);
        // resolveAlbumDir of the album path resolves to the Album folder itself, as the final
        // check on i.jpg shows.
        move.setTargetPath(new File(PathUtils.resolveAlbumDir(target.getAbsolutePath() + "/"), "i.jpg").getAbsolutePath());
        List<OperationItem> items = new ArrayList<>();
        items.add(new CopyTask(copy));
        items.add(new MoveItem(move));
        // One task handles both kinds of item; the count 2 means both succeeded.
        assertEquals(2, run(new FileOperationTask(context, items)));
        assertEquals("H", read(a));
        // The clash is overwritten, "old" replaced by "H", while h.jpg in Camera keeps its
        // content.
        assertEquals("H", read(clash));
        assertFalse(b.exists());
        assertEquals("I", read(new File(target, "i.jpg")));
    }
}
