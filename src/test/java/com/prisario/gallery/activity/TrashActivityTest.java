/*
 * Checks the trash screen against files that the helper trash moves into the recycle location,
 * recording them as the delete action would. setUp writes three images under the external
 * Pictures/Trip folder and starts the host synced on that root. Each test trashes some of the
 * images, opens TrashActivity with open, and drives it through the overflow menu (menu), select
 * mode (selectFirst) and confirm dialogs (answer). It then checks the disk, AlbumDatabase,
 * AlbumOrderStore and the visible list together. The trash store is read through
 * AlbumOrderStore.getAllImages, so its size is the count of trashed items left.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.database.AlbumDatabase;
import app.gallery.adapter.GroupImageAdapter;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import storage.NamingUtils;
import store.AlbumOrderStore;
import testing.GalleryTestHost;

/**
 * The trash screen as the albums tab opens it: it lists what the delete action put in the trash; restore (one or
 * all) brings files back to where they were, delete removes them for good; the settings' trash days purge what is
 * older.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashActivityTest {

    /**
     * Application returned by GalleryTestHost.startSynced; trash and open both use it as their
     * context.
     */
    private Application app;
    /**
     * The album folder that holds a.png, b.png and c.png; restores are expected to land back here.
     */
    private File trip;
    /**
     * The TrashActivity built by open; the view helpers read from it, so open must run before
     * them.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // Three images in one folder, so after two are trashed and then restored the Photos tab
        // can count all three again.
        File root = new File(Environment.getExternalStorageDirectory(), "Pictures");
        trip = new File(root, "Trip");
        image(new File(trip, "a.png"), Color.BLUE);
        image(new File(trip, "b.png"), Color.RED);
        image(new File(trip, "c.png"), Color.GREEN);
        app = GalleryTestHost.startSynced(root);
    }

    /** Puts the file in the trash as the delete action leaves it, trashed the given days ago. */
    private void trash(String name, int daysAgo) {
        // The record is looked up before the file moves and before it is deleted, because
        // afterwards its path no longer finds it.
        File file = new File(trip, name);
        ImageEntity image = AlbumDatabase.getInstance().findImage(file.getAbsolutePath());
        String dest = NamingUtils.getRecycleDest(app, file.getAbsolutePath(), 1);
        assertTrue(file.renameTo(new File(dest)));
        // The image leaves the album database and is added to the trash store with its original
        // path kept, so restore knows where it goes back.
        AlbumDatabase.getInstance().delete(image);
        image.setOriginalPath(file.getAbsolutePath());
        // The L keeps the product in long: 25 days is 2,160,000,000 ms, past int's maximum. The
        // extra 1000 ms makes the age just over the given days; for example, 8 days is 691,200,000
        // + 1000 ms ago.
        image.setDeleteTime(System.currentTimeMillis() - daysAgo * 86400000L - 1000);
        image.setFilePath(dest);
        AlbumOrderStore.getInstance().add(image);
    }

    private void open() throws Exception {
        // Each call builds a new TrashActivity, so a later open sees whatever purge or restore has
        // already happened.
        screen = Robolectric.buildActivity(TrashActivity.class, new Intent(app, TrashActivity.class)).setup().get();
        GalleryTestHost.settle();
    }

    private RecyclerView list() {
        return screen.findViewById(ResourceIds2.recycler_view);
    }

    private void menu(int textId) {
        // Opens the overflow popup. The casts assume its content is a ScrollView whose first child
        // is a LinearLayout of TextView rows.
        screen.findViewById(ResourceIds2.title_more).performClick();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        LinearLayout rows = (LinearLayout) ((ScrollView) window.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by their displayed text against the string resource, so a renamed
            // label makes this throw the AssertionError below.
            if (screen.getString(textId).equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + screen.getString(textId));
    }

    /** Selects the first listed item through the menu's select mode; gives it. */
    private ImageEntity selectFirst() {
        // Each idle runs the rebind that select mode and the click post, so row 0 has a view
        // holder and its selection has been applied.
        menu(ResourceIds3.select);
        shadowOf(Looper.getMainLooper()).idle();
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the adapter's first item, the same one that was clicked, so callers can check
        // its paths afterwards.
        return (ImageEntity) ((app.gallery.adapter.ImageAdapter) list().getAdapter()).getItems().get(0);
    }

    private static void answer(int viewId) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicks the given button in the newest dialog, which must still be showing.
        dialog.findViewById(viewId).performClick();
        // Three rounds of 300 ms real sleep plus 300 ms of looper time let background file work
        // finish and its posted UI updates run, about 900 ms in all.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        GalleryTestHost.settle();
    }

    private AlbumDatabase db() {
        return AlbumDatabase.getInstance();
    }

    @Test
    public void listsTheTrashAndRestoresOneToItsPlace() throws Exception {
        trash("a.png", 1);
        trash("b.png", 2);
        open();
        assertEquals(2, list().getAdapter().getItemCount());

        // Takes the original path from the selected item before restore, because restore removes
        // that item from the list.
        ImageEntity chosen = selectFirst();
        String original = chosen.getOriginalPath();
        screen.findViewById(ResourceIds2.trash_restore).performClick();
        answer(ResourceIds2.dialogConfirm);

        assertTrue(new File(original).exists());
        assertNotNull(db().findImage(original));
        // Two were trashed and one was restored, so one entry stays in the trash store and in the
        // list.
        assertEquals(1, AlbumOrderStore.getInstance().getAllImages().size());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void restoreAllBringsEveryFileBack() throws Exception {
        trash("a.png", 1);
        trash("b.png", 2);
        open();
        menu(ResourceIds3.restore_all);
        answer(ResourceIds2.dialogConfirm);

        assertTrue(new File(trip, "a.png").exists());
        assertTrue(new File(trip, "b.png").exists());
        assertNotNull(db().findImage(new File(trip, "b.png").getAbsolutePath()));
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());

        // The Photos tab lists the restored items again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        View page = main.findViewById(ResourceIds2.main_view_pager);
        RecyclerView photos = page.findViewById(ResourceIds2.recycler_view);
        assertEquals(3, ((GroupImageAdapter) photos.getAdapter()).countImages());
    }

    @Test
    public void deleteRemovesTheSelectedForGood() throws Exception {
        trash("a.png", 1);
        trash("b.png", 2);
        open();
        ImageEntity chosen = selectFirst();
        screen.findViewById(ResourceIds2.trash_delete).performClick();
        // The permanent-delete dialog confirms with positiveButton, not the dialogConfirm button
        // that restore uses.
        answer(ResourceIds2.positiveButton);

        // Neither the trashed copy nor the original location keeps the file, and no album record
        // remains.
        assertFalse(new File(chosen.getPath()).exists());
        assertFalse(new File(chosen.getOriginalPath()).exists());
        assertNull(db().findImage(chosen.getOriginalPath()));
        List<ImageEntity> left = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, left.size());
        // The one entry left is the other item, not the deleted one.
        assertFalse(chosen.getPath().equals(left.get(0).getPath()));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void trashDaysSetInSettingsPurgeWhatIsOlder() throws Exception {
        // Ages of 8 and 6 days sit on either side of the 7 entered below, so only a.png should be
        // purged.
        trash("a.png", 8);
        trash("b.png", 6);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        GalleryTestHost.settle();
        // Opens the trash-days dialog from the settings screen. The custom item reveals the input
        // that takes the number of days.
        settings.findViewById(ResourceIds2.thumbnail_delay_layout).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        days.findViewById(ResourceIds2.durationCustomItem).performClick();
        ((EditText) days.findViewById(ResourceIds2.durationCustomInput)).setText("7");
        // Confirming the days runs the purge, so the store is checked straight after answer
        // returns.
        answer(ResourceIds2.dialogButtonRight);

        List<ImageEntity> left = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, left.size());
        assertEquals(new File(trip, "b.png").getAbsolutePath(), left.get(0).getOriginalPath());
        open();
        assertEquals(1, list().getAdapter().getItemCount());
        // The screen's tip text shows the day count that was set.
        assertTrue(GalleryTestHost.texts(screen.findViewById(ResourceIds2.trash_tip)).contains("7"));
    }
}
