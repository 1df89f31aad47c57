/*
 * Each test starts from the same folders under the emulated Pictures directory, synced into
 * gallery.db, with a MainActivity to host dialogs; it calls one ImageActions entry point, answers
 * the dialog it raises and waits on the shared results list before checking files, rows and the
 * store. All-files access and free space are set per test through the app-op shadow and
 * ShadowStatFs, and the helpers poll the main looper with real sleeps because the file work
 * completes off the test thread.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.database.AlbumDatabase;
import app.resources.ResourceIds2;
import store.AlbumOrderStore;
import testing.GalleryTestHost;

/**
 * The file actions the screens start through ImageActions, on media the test makes: what each leaves on disk, in
 * gallery.db and in the vault/trash store, and the cases they refuse.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActionsTest {
    private Application app;
    private BaseActivity activity;
    private AlbumDatabase db;
    private File root;
    private File trip;
    private File pets;
    /**
     * Each callback answer is appended here; awaitResults checks it by count and the skip case
     * reads one answer by index.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        root = new File(Environment.getExternalStorageDirectory(), "Pictures");
        trip = new File(root, "Trip");
        pets = new File(root, "Pets");
        // Two PNGs go in Trip, and a PNG plus a JPEG in Pets; the JPEG is the file the rotate test
        // turns on disk.
        image(new File(trip, "a.png"), Color.BLUE);
        image(new File(trip, "b.png"), Color.RED);
        image(new File(pets, "p.png"), Color.GREEN);
        jpeg(new File(pets, "j.jpg"));
        // The files exist before the sync starts, so gallery.db has a row for each one when the
        // tests begin.
        app = GalleryTestHost.startSynced(root);
        db = AlbumDatabase.getInstance();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
    }

    private static void jpeg(File file) throws Exception {
        // mkdirs keeps the helper working even when no earlier file has created the folder.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** All-files access and plenty of free space, as on a device where the trash is on. */
    private void allFilesAccessAndSpace() {
        allFilesAccess(true);
        // registerStats takes block count, free blocks and available blocks: half of a million
        // blocks are reported free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    private void allFilesAccess(boolean granted) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private ImageEntity row(File dir, String name) {
        // Rows are looked up by absolute path; null means gallery.db has no row for the file,
        // which the tests use to prove a file has left a folder.
        return db.findImage(new File(dir, name).getAbsolutePath());
    }

    private ImageActions.ResultCallback callback() {
        return results::add;
    }

    /** Lets the queued file task run until the callback has answered n times. */
    private void awaitResults(int n) throws Exception {
        // Each round moves the main looper clock 100 ms and sleeps 50 ms of real time; 100 rounds
        // cap the wait at about 5 s of sleep.
        for (int i = 0; i < 100 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // GalleryTestHost.awaitSync and a final idle run before the count is checked, so the
        // assertions that follow see finished background work; comparing with n exactly also fails
        // when the callback answered more often than expected.
        GalleryTestHost.awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, results.size());
    }

    private static void answer(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the latest dialog is showing makes a missing dialog fail here instead of a
        // stale one being clicked.
        assertTrue(dialog.isShowing());
        dialog.findViewById(viewId).performClick();
    }

    @Test
    public void deleteToTrashRestoreFromItDeleteForGoodAndPurgeExpired() throws Exception {
        allFilesAccessAndSpace();
        File a = new File(trip, "a.png");
        ImageActions.deleteImages(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), callback());
        // With all-files access and space set, the confirmed delete moves the file into the trash
        // rather than removing it.
        answer(ResourceIds2.positiveButton);
        awaitResults(1);
        assertFalse(a.exists());
        assertNull(row(trip, "a.png"));
        List<ImageEntity> trashed = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, trashed.size());
        // The trash entry remembers where the file came from, and its own path points at the moved
        // file.
        assertEquals(a.getAbsolutePath(), trashed.get(0).getOriginalPath());
        assertTrue(new File(trashed.get(0).getPath()).exists());

        // exportImages on a trash entry puts the file back at its original path, re-adds its
        // gallery.db row and empties the store.
        ImageActions.exportImages(activity, trashed, callback());
        answer(ResourceIds2.dialogConfirm);
        awaitResults(2);
        assertTrue(a.exists());
        assertNotNull(row(trip, "a.png"));
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());

        // Deleted for good from the trash screen's call.
        ImageActions.recycleImages(activity, new ArrayList<>(Collections.singletonList(row(trip, "b.png"))), callback());
        // Confirmed, recycleImages on a gallery row deletes at once: file and row go, and nothing
        // is added to the trash store.
        answer(ResourceIds2.positiveButton);
        awaitResults(3);
        assertFalse(new File(trip, "b.png").exists());
        assertNull(row(trip, "b.png"));
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());

        // With trash days 0 a delete is for good too.
        GalleryConfig.trashKeepDays = 0;
        // a was restored above, so this deletes it a second time; with 0 days nothing reaches the
        // trash store.
        ImageActions.deleteImages(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), callback());
        answer(ResourceIds2.positiveButton);
        awaitResults(4);
        assertFalse(a.exists());
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());

        // Trash kept 30 days: only what was trashed longer ago is purged.
        GalleryConfig.trashKeepDays = 30;
        // 31 and 29 days fall on either side of the 30-day limit, so exactly one entry is purged
        // and one stays.
        File old = trashed(new File(pets, "p.png"), 31);
        File recent = trashed(new File(pets, "j.jpg"), 29);
        // The purge takes the store's list and the application, and raises no dialog to answer
        // before the wait.
        ImageActions.deleteExpiredImages(app, AlbumOrderStore.getInstance().getList(), callback());
        awaitResults(5);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(1, AlbumOrderStore.getInstance().getAllImages().size());
    }

    /** A file moved into the trash as the delete action leaves it, trashed the given days ago. */
    private File trashed(File file, int daysAgo) {
        ImageEntity image = db.findImage(file.getAbsolutePath());
        String dest = storage.NamingUtils.getRecycleDest(app, file.getAbsolutePath(), 1);
        // renameTo is asserted because a failed move would leave the purge nothing to delete and
        // the test would prove nothing.
        assertTrue(file.renameTo(new File(dest)));
        // The gallery.db row goes, and the same entity, now carrying original path, delete time
        // and trash path, becomes the store entry.
        db.delete(image);
        image.setOriginalPath(file.getAbsolutePath());
        // The L keeps the product a long: 31 days is 2,678,400,000 ms, above the int maximum of
        // 2,147,483,647, so an int product would overflow from 25 days on.
        image.setDeleteTime(System.currentTimeMillis() - daysAgo * 86400000L);
        image.setFilePath(dest);
        AlbumOrderStore.getInstance().add(image);
        return new File(dest);
    }

    @Test
    public void hidePinAndRotate() throws Exception {
        ImageEntity a = row(trip, "a.png");
        // The hidden flag is written in the background, so the checks below poll with until rather
        // than reading once.
        ImageActions.setImagesHidden(app, new ArrayList<>(Collections.singletonList(a)), true);
        GroupEntity petsAlbum = albumRow("Pets");
        // The raw cast hands a list of albums to setImagesFlag; the flag shows up as pin on the
        // saved album.
        ImageActions.setImagesFlag((List) new ArrayList<>(Collections.singletonList(petsAlbum)), true);
        assertTrue(until(() -> row(trip, "a.png").isHidden()));
        // Pin is read back from getAllGroups, the saved groups, while albumRow takes its albums
        // from getBucketAlbums(0).
        assertTrue(until(() -> savedAlbum("Pets").isPin()));
        ImageActions.setImagesHidden(app, new ArrayList<>(Collections.singletonList(a)), false);
        assertTrue(until(() -> !row(trip, "a.png").isHidden()));

        // Without all-files access the turn is kept in gallery.db; with it the file itself is turned.
        allFilesAccess(false);
        ImageActions.rotateImage(activity, row(trip, "b.png"), 90);
        GalleryTestHost.awaitSync();
        assertEquals(90, row(trip, "b.png").getRotation());
        allFilesAccessAndSpace();
        File j = new File(pets, "j.jpg");
        ImageActions.rotateImage(activity, row(pets, "j.jpg"), 90);
        GalleryTestHost.awaitSync();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(j.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The JPEG's row keeps rotation 0 while EXIF carries the 90 degrees.
        assertEquals(0, row(pets, "j.jpg").getRotation());
    }

    /** Waits up to 10 s for the background write to show. */
    private static boolean until(java.util.function.BooleanSupplier done) throws Exception {
        // 100 rounds of 100 ms give the 10 s limit; the check after the loop gives the answer even
        // when the limit runs out.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    private GroupEntity savedAlbum(String name) {
        for (GroupEntity album : db.getAllGroups()) {
            // Matches on bucket name and gives null when no album has it, which fails the test at
            // its first use.
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        return null;
    }

    private GroupEntity albumRow(String name) {
        for (GroupEntity album : db.getBucketAlbums(0)) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        return null;
    }

    @Test
    public void vaultTakesFilesInAndGivesThemBack() throws Exception {
        // A password is set first; without one, moveToPrivateAlbum opens the password screen
        // instead, as refusedCases shows.
        AppSettings.getInstance().setPasswordA("1234");
        File a = new File(trip, "a.png");
        // Moving into the vault needs no confirm answer here, unlike the trash delete.
        ImageActions.moveToPrivateAlbum(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), "Secret", callback());
        awaitResults(1);
        assertFalse(a.exists());
        assertNull(row(trip, "a.png"));
        List<ImageEntity> vault = AlbumOrderStore.getInstance().getBucketImages("Secret");
        assertEquals(1, vault.size());
        assertTrue(new File(vault.get(0).getPath()).exists());
        // Shared, the vault file goes out as a content uri that other apps can read.
        ImageActions.shareImage(activity, vault.get(0));
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; the stream
        // inside must be a content uri.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // available() matching the file's length shows the whole vault file can be read
            // through the uri.
            assertEquals(new File(vault.get(0).getPath()).length(), in.available());
        }

        // Copying a vault entry out puts it back at its original place in Trip and leaves the
        // vault store empty.
        ImageActions.copyImages(activity, vault, callback());
        awaitResults(2);
        assertTrue(a.exists());
        assertNotNull(row(trip, "a.png"));
        assertTrue(AlbumOrderStore.getInstance().getImages().isEmpty());
    }

    @Test
    public void copyAndMoveIntoAnAlbumAskOnANameClash() throws Exception {
        allFilesAccessAndSpace();
        // A black p.png in Trip clashes by name with the green one in Pets; syncing again gives it
        // a row, and db is fetched again after the restart.
        image(new File(trip, "p.png"), Color.BLACK);
        GalleryTestHost.startSynced(root);
        db = AlbumDatabase.getInstance();
        // The two sizes tell the clashing files apart after each step.
        long clashSize = new File(trip, "p.png").length();
        long petSize = new File(pets, "p.png").length();

        // Copy: a.png goes in, the clashing p.png is renamed p_1.png.
        ImageActions.copyToAlbum(activity, Arrays.asList(row(trip, "a.png"), row(trip, "p.png")), albumRow("Pets"), callback());
        // sortBySizeItem is the rename choice: the incoming p.png lands as p_1.png, while a.png,
        // with no clash, is copied as it is.
        clash(ResourceIds2.sortBySizeItem);
        awaitResults(1);
        assertTrue(new File(trip, "a.png").exists());
        assertNotNull(row(pets, "a.png"));
        assertEquals(clashSize, new File(pets, "p_1.png").length());
        assertNotNull(row(pets, "p_1.png"));
        assertEquals(petSize, new File(pets, "p.png").length());

        // Move with skip: the clash stays where it was.
        ImageActions.moveToAlbum(activity, new ArrayList<>(Collections.singletonList(row(trip, "p.png"))), albumRow("Pets"), callback());
        // sortByNameItem is the skip choice: the move answers false and both files stay as they
        // were.
        clash(ResourceIds2.sortByNameItem);
        awaitResults(2);
        assertEquals(Boolean.FALSE, results.get(1));
        assertTrue(new File(trip, "p.png").exists());
        assertEquals(petSize, new File(pets, "p.png").length());

        // Move with replace: the album's file is overwritten and the row moves there.
        ImageActions.moveToAlbum(activity, new ArrayList<>(Collections.singletonList(row(trip, "p.png"))), albumRow("Pets"), callback());
        clash(ResourceIds2.sortByDateItem);
        awaitResults(3);
        assertFalse(new File(trip, "p.png").exists());
        assertEquals(clashSize, new File(pets, "p.png").length());
        assertNull(row(trip, "p.png"));
        // The moved row's bucket id is the hash of the lower-cased Pets path, so it now belongs to
        // that album.
        assertEquals(pets.getAbsolutePath().toLowerCase().hashCode(), row(pets, "p.png").getBucketId());
    }

    @Test
    public void twoClashingFilesMovedUnderNewNamesBothArrive() throws Exception {
        allFilesAccessAndSpace();
        File other = new File(root, "Other");
        image(new File(trip, "p.png"), Color.BLACK);
        image(new File(other, "p.png"), Color.WHITE);
        GalleryTestHost.startSynced(root);
        db = AlbumDatabase.getInstance();

        // Both files clash with pets/p.png; one answer covers both, and the second renamed file
        // gets p_2 because p_1 is taken by then.
        ImageActions.moveToAlbum(activity, new ArrayList<>(Arrays.asList(row(trip, "p.png"), row(other, "p.png"))),
                albumRow("Pets"), callback());
        clash(ResourceIds2.sortBySizeItem);
        awaitResults(1);
        assertTrue(new File(pets, "p_1.png").exists());
        assertTrue(new File(pets, "p_2.png").exists());
        assertFalse(new File(trip, "p.png").exists());
        assertFalse(new File(other, "p.png").exists());
    }

    private static void clash(int choice) throws Exception {
        // Polls up to 50 rounds, advancing the looper and sleeping, until the latest dialog is a
        // showing SortDialog; then picks the choice and confirms it.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof app.dialog.SortDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        answer(choice);
        answer(ResourceIds2.dialogConfirm);
    }

    @Test
    public void renameAFileAndAnAlbumFolder() throws Exception {
        allFilesAccessAndSpace();
        // renameImage keeps the extension, so the name sun gives sun.png; it returns true and the
        // callback answers once.
        assertTrue(ImageActions.renameImage(app, row(trip, "a.png"), "sun", null, callback()));
        awaitResults(1);
        assertTrue(new File(trip, "sun.png").exists());
        assertFalse(new File(trip, "a.png").exists());
        assertNotNull(row(trip, "sun.png"));
        assertNull(row(trip, "a.png"));

        // createFileInAlbum renames the album's folder here: Pets becomes Animals with its file
        // inside, and the old folder is gone.
        ImageActions.createFileInAlbum(app, albumRow("Pets"), "Animals", null, callback());
        awaitResults(2);
        assertTrue(new File(root, "Animals/p.png").exists());
        assertFalse(pets.exists());
    }

    @Test
    public void refusedCases() throws Exception {
        // The rename dialog refuses an empty name and a taken one, and stays open; nothing is renamed.
        activity.showRenameImageDialog(row(trip, "a.png"), callback());
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(ResourceIds2.input_edit);
        // b is refused because b.png already sits in Trip; the same name passed straight to
        // renameImage gives false below.
        for (String typed : new String[]{"  ", "b"}) {
            name.setText(typed);
            rename.findViewById(ResourceIds2.dialog_ok).performClick();
            assertTrue(typed, rename.isShowing());
        }
        assertFalse(ImageActions.renameImage(app, row(trip, "a.png"), "b", null, callback()));
        rename.dismiss();
        assertTrue(new File(trip, "a.png").exists());
        assertNotNull(row(trip, "a.png"));
        assertTrue(new File(trip, "b.png").exists());

        // Vault without a password: the password screen opens and nothing moves.
        assertFalse(ImageActions.moveToPrivateAlbum(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), null, callback()));
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(trip, "a.png").exists());

        // Too little free space: restore from trash and copy into an album are refused.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 0, 0);
        // Both the storage root and Pictures report no free blocks, so the check fails whichever
        // of the two paths it measures.
        ShadowStatFs.registerStats(root, 1000000, 0, 0);
        ImageActions.exportImages(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), callback());
        ImageActions.copyToAlbum(activity, new ArrayList<>(Collections.singletonList(row(trip, "a.png"))), albumRow("Pets"), callback());
        GalleryTestHost.settle();
        assertFalse(new File(pets, "a.png").exists());
        // A refusal here answers no callback and leaves no dialog showing.
        assertTrue(results.isEmpty());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }
}
