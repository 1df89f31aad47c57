package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.rows;
import static testing.GalleryTestHost.settle;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.common.AppSettings;
import app.common.FileUtil;
import app.database.AlbumDatabase;
import app.gallery.page.GroupPage;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import menu.MenuItem2;
import testing.GalleryTestHost;

/**
 * The albums tab and the album screens it opens, run as the user runs them on folders the media
 * store serves: the tab's grid, list, selection and pin; creating an album and filling it; moving
 * and copying media into an album.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private MainActivity main;
    private RecyclerView albums;

    private File media() throws Exception {
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        image(new File(root, "Beach/b2.png"), Color.YELLOW);
        image(new File(root, "Pets/p1.png"), Color.RED);
        return root;
    }

    private void openAlbumsTab(File root) throws Exception {
        app = GalleryTestHost.startSynced(root);
        // The free space the device reports for its storage and the test's folders.
        for (String volume : util.FileUtils.getStoragePaths(app)) {
            ShadowStatFs.registerStats(volume, 100000, 100000, 100000);
        }
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        pager.setCurrentItem(1, false);
        settle();
        albums = main.findViewById(ResourceIds2.main_album_recyclerview);
    }

    private void menu(int id) throws Exception {
        main.onMenuItemClick(MenuItem2.create(id), albums);
        settle();
    }

    /** The shown row of the albums list whose texts start with the name. */
    private View row(String name) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            View child = albums.getChildAt(i);
            String texts = GalleryTestHost.texts(child);
            if (texts.equals(name) || texts.startsWith(name + " ")) {
                return child;
            }
        }
        throw new AssertionError(name + " not in " + rows(albums));
    }

    /** Taps the shown row, of any list under the view, whose texts start with the name. */
    private static void tapRow(View view, String name) throws Exception {
        View row = findRow(view, name);
        if (row == null) {
            throw new AssertionError(name + " not in " + rows(view));
        }
        row.performClick();
        settle();
    }

    private static View findRow(View view, String name) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (view instanceof RecyclerView) {
                String texts = GalleryTestHost.texts(child);
                if (texts.equals(name) || texts.startsWith(name + " ")) {
                    return child;
                }
            } else {
                View found = findRow(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        settle();
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        EditText edit = dialog.findViewById(id);
        edit.setText(text);
    }

    private GroupPage groupPage() {
        for (Object page : MainActivity.getPageList(main)) {
            if (page instanceof GroupPage) {
                return (GroupPage) page;
            }
        }
        throw new AssertionError("no albums page");
    }

    @Test
    public void albumsTabShowsGridAndListSelectsAllAndPins() throws Exception {
        openAlbumsTab(media());
        List<String> shown = rows(albums);
        assertTrue(shown.toString(), shown.contains("Beach 2 items"));
        assertTrue(shown.toString(), shown.contains("Pets 1 items"));
        // The header between pinned and other albums fills its own row of the grid.
        View header = albums.findViewById(ResourceIds2.header_toggle);
        View headerRow = (View) header.getParent();
        assertTrue(headerRow.getWidth() > albums.getWidth() / 2);

        // Select mode, select all from the page header.
        menu(ResourceIds3.action_select);
        View selectAll = main.findViewById(ResourceIds2.dialog_group_header_selectall);
        assertNotNull(selectAll);
        selectAll.performClick();
        settle();
        assertEquals(main.getString(ResourceIds3.selected_count, 2),
                ((android.widget.TextView) main.findViewById(ResourceIds2.dialog_group_header_count)).getText().toString());

        // Pin only Pets: tap Beach to leave it out, then pin from the selection menu.
        row("Beach").performClick();
        settle();
        menu(ResourceIds3.pin_images);
        GalleryTestHost.awaitSync();
        settle();
        boolean petsPinned = false;
        boolean beachPinned = false;
        for (Object o : AlbumDatabase.getInstance().getAllGroups()) {
            GroupEntity group = (GroupEntity) o;
            if ("Pets".equals(group.getBucketName())) petsPinned = group.isPin();
            if ("Beach".equals(group.getBucketName())) beachPinned = group.isPin();
        }
        assertTrue(petsPinned);
        assertFalse(beachPinned);
        assertFalse(groupPage().hasHeader());
        // A pinned album comes first among the albums and shows its pin.
        shown = rows(albums);
        assertTrue(shown.toString(), shown.get(1).startsWith("Pets"));
        assertEquals(View.VISIBLE, row("Pets").findViewById(ResourceIds2.pin_icon).getVisibility());
        assertEquals(View.GONE, row("Beach").findViewById(ResourceIds2.pin_icon).getVisibility());

        // List view from the toolbar: one column.
        menu(ResourceIds3.action_list_order);
        Dialog order = ShadowDialog.getLatestDialog();
        assertNotNull(order);
        ShadowDialog.reset();
        AppSettings.getInstance().setViewAsList(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(event.LockPrivateEvent2.create(true));
        settle();
        assertEquals(1, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
    }

    @Test
    public void newAlbumIsNamedThenFilledWithCopiesOfThePickedPictures() throws Exception {
        openAlbumsTab(media());
        groupPage().onAddAlbumClick();
        settle();
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, ResourceIds2.dialog_edit, "Trip");
        click(name, ResourceIds2.dialog_ok);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(AddSelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        GroupEntity group = picker.getParcelableExtra("group_entity");
        File album = FileUtil.getAlbumFile("Trip");
        assertEquals(album.getAbsolutePath(), group.getAlbumPath());

        AddSelectPictureActivity pick = Robolectric.buildActivity(AddSelectPictureActivity.class, picker).setup().get();
        settle();
        // The second tab lists the albums; Beach is opened and all its pictures picked.
        ((androidx.viewpager.widget.ViewPager) pick.findViewById(R.id.preview_view_pager)).setCurrentItem(1, false);
        settle();
        tapRow(pick.getWindow().getDecorView(), "Beach");
        pick.findViewById(R.id.preview_select).performClick();
        settle();
        pick.findViewById(R.id.preview_more).performClick();
        settle();
        // The dialog asks move or copy; left unchecked it copies.
        click(ShadowDialog.getLatestDialog(), ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();

        assertTrue(new File(album, "b1.png").isFile());
        assertTrue(new File(album, "b2.png").isFile());
        assertFalse(new File(album, "p1.png").exists());
        assertTrue(new File(temp.getRoot(), "Beach/b1.png").isFile());
        assertTrue(pick.isFinishing());
    }

    /** Select mode from the toolbar, then a tap on each named album. */
    private void select(String... names) throws Exception {
        menu(ResourceIds3.action_select);
        for (String name : names) {
            row(name).performClick();
            settle();
        }
    }

    @Test
    public void albumRenamedFromTheSelectionMenuRenamesItsFolder() throws Exception {
        File root = media();
        openAlbumsTab(root);
        select("Beach");
        menu(ResourceIds3.action_group_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename, ResourceIds2.input_edit, "Sea");
        click(rename, ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();

        assertTrue(new File(root, "Sea/b1.png").isFile());
        assertFalse(new File(root, "Beach").exists());
    }

    @Test
    public void groupMadeFromSelectedAlbumsHoldsThemAndOpensOnThem() throws Exception {
        openAlbumsTab(media());
        select("Beach", "Pets");
        menu(ResourceIds3.rename_group);
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, ResourceIds2.input_edit, "Holidays");
        click(name, ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();

        List<String> shown = rows(albums);
        assertTrue(shown.toString(), shown.contains("Holidays"));
        assertFalse(shown.toString(), shown.contains("Beach 2 items"));
        row("Holidays").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), open.getComponent().getClassName());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, open).setup().get();
        settle();
        shown = rows(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Beach 2 items"));
        assertTrue(shown.toString(), shown.contains("Pets 1 items"));
    }

    /** Picks the albums' media on the tab and the menu item, then opens the album picker it starts. */
    private MoveToAlbumActivity picker(int menuId, String... names) throws Exception {
        select(names);
        menu(menuId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), intent.getComponent().getClassName());
        MoveToAlbumActivity picker = Robolectric.buildActivity(MoveToAlbumActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    @Test
    public void copyKeepsTheOriginalsAndRenamesOnAClashWhileMoveTakesTheFiles() throws Exception {
        File root = media();
        image(new File(root, "Pets/b1.png"), Color.GREEN);
        image(new File(root, "Cats/c1.png"), Color.GRAY);
        openAlbumsTab(root);

        MoveToAlbumActivity copy = picker(ResourceIds3.group_copy_to_album, "Beach");
        tapRow(copy.getWindow().getDecorView(), "Pets");
        // b1.png is in Pets already: the clash dialog is answered with rename.
        Dialog clash = ShadowDialog.getLatestDialog();
        click(clash, ResourceIds2.sortBySizeItem);
        click(clash, ResourceIds2.dialogConfirm);
        GalleryTestHost.awaitSync();
        settle();
        assertTrue(new File(root, "Pets/b1_1.png").isFile());
        assertTrue(new File(root, "Pets/b2.png").isFile());
        assertTrue(new File(root, "Beach/b1.png").isFile());
        assertTrue(new File(root, "Beach/b2.png").isFile());
        assertTrue(copy.isFinishing());

        main.onBackPressed();
        settle();
        MoveToAlbumActivity move = picker(ResourceIds3.group_move_to_album, "Cats");
        tapRow(move.getWindow().getDecorView(), "Beach");
        GalleryTestHost.awaitSync();
        settle();
        assertFalse(new File(root, "Cats/c1.png").exists());
        assertTrue(new File(root, "Beach/c1.png").isFile());
        assertTrue(move.isFinishing());
    }
}
