/*
 * Robolectric tests that drive the albums tab of MainActivity and the album screens it starts, on
 * Beach, Pets and other folders written into a temporary folder. openAlbumsTab starts the synced
 * host, registers free space, builds the main screen, switches it to the albums tab and stores the
 * app, main and albums fields. The helpers menu, row and select need those fields, so every test
 * that uses them calls openAlbumsTab first. Screens that a step starts are built from the intent
 * taken from the application's started list. Results are then checked on disk, in AlbumDatabase
 * and in the shown rows.
 */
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
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.common.AppSettings;
import app.common.FileUtil;
import app.database.AlbumDatabase;
import app.gallery.page.GroupPage;
import app.gallery.widget.ImageItemView;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import menu.MenuItem2;
import app.gallery.AlbumHelper;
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

    /**
     * Set by openAlbumsTab, or directly by the one test that opens the photos tab. They are shared
     * by the helpers.
     */
    private Application app;
    private MainActivity main;
    private RecyclerView albums;

    /**
     * It creates three pictures: two in Beach and one in Pets. The albums tab lists these as
     * "Beach 2 items" and "Pets 1 items".
     */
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
        // The albums list is looked up after the pager shows tab 1, when its page has been laid
        // out.
        albums = main.findViewById(ResourceIds2.main_album_recyclerview);
    }

    private void menu(int id) throws Exception {
        // The item goes straight to the main screen's menu handler, with the albums list as the
        // anchor view.
        main.onMenuItemClick(MenuItem2.create(id), albums);
        settle();
    }

    /** The shown row of the albums list whose texts start with the name. */
    private View row(String name) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            View child = albums.getChildAt(i);
            String texts = GalleryTestHost.texts(child);
            // The match is exact or on the name followed by a space. "Beach 2 items" matches
            // "Beach", but a "Beaches 3 items" row would not.
            if (texts.equals(name) || texts.startsWith(name + " ")) {
                return child;
            }
        }
        // Failing with the shown rows in the message makes a missing album show what was on screen
        // instead.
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
        // Hidden views end the search, so rows in pages of a pager that are not shown are skipped.
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Children of a RecyclerView are compared as rows and are not searched further. Any
            // other group is searched recursively.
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
        // It returns the dialog, so a caller can click several ids on the same dialog.
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        // The text is set without any key events, and nothing is confirmed until the dialog's ok
        // id is clicked.
        EditText edit = dialog.findViewById(id);
        edit.setText(text);
    }

    private GroupPage groupPage() {
        // It returns the first GroupPage among the main screen's pages, and fails the test if
        // there is none.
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
        // Each row reads as its joined texts, for example "Beach 2 items" for the name followed by
        // the item count.
        assertTrue(shown.toString(), shown.contains("Beach 2 items"));
        assertTrue(shown.toString(), shown.contains("Pets 1 items"));
        // The header between pinned and other albums fills its own row of the grid.
        View header = albums.findViewById(ResourceIds2.header_toggle);
        View headerRow = (View) header.getParent();
        // A header wider than half the list spans more than one grid column, which is how the test
        // tells it fills a whole row.
        assertTrue(headerRow.getWidth() > albums.getWidth() / 2);
        // A tap on the header folds the other albums away, and another brings them back.
        headerRow.performClick();
        settle();
        assertFalse(rows(albums).toString(), rows(albums).contains("Beach 2 items"));
        headerRow.performClick();
        settle();
        assertTrue(rows(albums).toString(), rows(albums).contains("Beach 2 items"));

        // Select mode, select all from the page header.
        menu(ResourceIds3.action_select);
        View selectAll = main.findViewById(ResourceIds2.dialog_group_header_selectall);
        assertNotNull(selectAll);
        selectAll.performClick();
        settle();
        // Select all marks both albums, so the header count is the selected_count string formatted
        // with 2.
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
        // The test expects Pets at index 1 of the shown rows once it is pinned.
        assertTrue(shown.toString(), shown.get(1).startsWith("Pets"));
        assertEquals(View.VISIBLE, row("Pets").findViewById(ResourceIds2.pin_icon).getVisibility());
        assertEquals(View.GONE, row("Beach").findViewById(ResourceIds2.pin_icon).getVisibility());

        // List view from the toolbar: one column.
        menu(ResourceIds3.action_list_order);
        Dialog order = ShadowDialog.getLatestDialog();
        assertNotNull(order);
        // The dialog is only checked to open. The list setting is then changed directly, and the
        // posted event makes the tab redraw with it.
        ShadowDialog.reset();
        AppSettings.getInstance().setViewAsList(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(event.LockPrivateEvent2.create(true));
        settle();
        // List view shows one album per row, so the grid's span count is 1.
        assertEquals(1, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
    }

    /** Sorts the albums tab with the row of the sort dialog that reads the label, in the direction given. */
    private List<String> sortBy(String label, int direction) throws Exception {
        menu(ResourceIds3.action_sort_by);
        Dialog sort = ShadowDialog.getLatestDialog();
        // The sort key row is found by its label text. The direction id and ok are then clicked in
        // turn, settling after each click.
        PreviewJobsTest.clickText(sort.getWindow().getDecorView(), label);
        click(sort, direction);
        click(sort, ResourceIds2.dialog_ok);
        return rows(albums);
    }

    private static int indexOf(List<String> shown, String name) {
        for (int i = 0; i < shown.size(); i++) {
            // It matches the name followed by a space, so only an album row with its count
            // matches, not a bare name.
            if (shown.get(i).startsWith(name + " ")) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + shown);
    }

    @Test
    public void albumsAreSortedByTheKeyChosenInTheSortDialog() throws Exception {
        openAlbumsTab(media());
        List<String> shown = sortBy("Name", ResourceIds2.sort_descending_item);
        assertTrue(shown.toString(), indexOf(shown, "Pets") < indexOf(shown, "Beach"));
        shown = sortBy("Name", ResourceIds2.sort_ascending_item);
        assertTrue(shown.toString(), indexOf(shown, "Beach") < indexOf(shown, "Pets"));
        // Sorted by item count ascending, Pets with 1 item comes before Beach with 2.
        shown = sortBy("Number of items", ResourceIds2.sort_ascending_item);
        assertTrue(shown.toString(), indexOf(shown, "Pets") < indexOf(shown, "Beach"));
    }

    @Test
    public void newAlbumIsNamedThenFilledWithCopiesOfThePickedPicturesAndItsNameIsTaken() throws Exception {
        openAlbumsTab(media());
        groupPage().onAddAlbumClick();
        settle();
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, ResourceIds2.dialog_edit, "Trip");
        click(name, ResourceIds2.dialog_ok);
        // Confirming the name starts the picker. The album is passed under "group_entity" with its
        // path from FileUtil.getAlbumFile.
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

        // Only Beach's two pictures reach Trip, and the original in Beach is kept, because the
        // default choice copies.
        assertTrue(new File(album, "b1.png").isFile());
        assertTrue(new File(album, "b2.png").isFile());
        assertFalse(new File(album, "p1.png").exists());
        assertTrue(new File(temp.getRoot(), "Beach/b1.png").isFile());
        assertTrue(pick.isFinishing());
        // The copy's progress screen was opened on the way.
        shadowOf(app).clearNextStartedActivities();

        // Trip is taken now: a second album under that name is refused and the dialog stays.
        groupPage().onAddAlbumClick();
        settle();
        Dialog again = ShadowDialog.getLatestDialog();
        type(again, ResourceIds2.dialog_edit, "Trip");
        click(again, ResourceIds2.dialog_ok);
        assertEquals(main.getString(ResourceIds3.album_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());
        // A taken name starts no picker: the toast is shown and the name dialog stays open.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Select mode from the toolbar, then a tap on each named album. */
    private void select(String... names) throws Exception {
        // Select mode is entered once, then each named album is tapped in turn. The names must be
        // rows of the albums list.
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
        // The rename moves the folder on disk, so the old Beach folder no longer exists.
        assertFalse(new File(root, "Beach").exists());
        // The tab lists it under the new name at once, without waiting for a media sync.
        List<String> shown = rows(albums);
        assertTrue(shown.toString(), shown.contains("Sea 2 items"));
        assertFalse(shown.toString(), shown.contains("Beach 2 items"));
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
        // A group row is its bare name, with no item count. The albums it holds leave the
        // top-level list.
        assertTrue(shown.toString(), shown.contains("Holidays"));
        assertFalse(shown.toString(), shown.contains("Beach 2 items"));
        row("Holidays").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), open.getComponent().getClassName());
        // Opening the group starts GroupListActivity, which lists the albums the group holds, with
        // their counts.
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, open).setup().get();
        settle();
        shown = rows(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Beach 2 items"));
        assertTrue(shown.toString(), shown.contains("Pets 1 items"));
    }

    @Test
    public void createFromTheToolbarOffersANewAlbumOrANewGroup() throws Exception {
        openAlbumsTab(media());
        menu(ResourceIds3.action_location);
        // The positive choice of the create dialog opens the new album dialog.
        click(ShadowDialog.getLatestDialog(), ResourceIds2.positive_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialog.NewFolderDialog);

        menu(ResourceIds3.action_location);
        // The negative choice asks for a group name instead. The group is then checked through
        // AlbumHelper.albumNameExists.
        click(ShadowDialog.getLatestDialog(), ResourceIds2.negative_button);
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, ResourceIds2.input_edit, "Holidays");
        click(name, ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();
        assertTrue(AlbumHelper.albumNameExists("Holidays"));
    }

    @Test
    public void albumMovedIntoAGroupOnTheGroupScreenIsBrowsedThereAsAList() throws Exception {
        openAlbumsTab(media());
        select("Beach");
        menu(ResourceIds3.rename_group);
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, ResourceIds2.input_edit, "Holidays");
        click(name, ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();

        // Pets goes into the group from the group screen: open Holidays there, then move.
        select("Pets");
        // action_attribute starts GroupOperationActivity for the selected album, which is built
        // from that started intent.
        menu(ResourceIds3.action_attribute);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupOperationActivity.class.getName(), intent.getComponent().getClassName());
        GroupOperationActivity operation = Robolectric.buildActivity(GroupOperationActivity.class, intent).setup().get();
        settle();
        tapRow(operation.getWindow().getDecorView(), "Holidays");
        // Once Holidays is tapped, the title names the target group through the
        // move_to_group_format string.
        assertEquals(operation.getString(ResourceIds3.move_to_group_format, "Holidays"),
                ((android.widget.TextView) operation.findViewById(ResourceIds2.title)).getText().toString());
        operation.findViewById(ResourceIds2.move).performClick();
        GalleryTestHost.awaitSync();
        settle();
        assertTrue(operation.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(operation).getResultCode());
        // The result takes the tab out of select mode.
        shadowOf(main).receiveResult(intent, shadowOf(operation).getResultCode(), null);
        settle();

        List<String> shown = rows(albums);
        // Pets now sits inside Holidays, so it no longer shows as a top-level album row.
        assertFalse(shown.toString(), shown.contains("Pets 1 items"));
        row("Holidays").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), open.getComponent().getClassName());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, open).setup().get();
        settle();
        // View as list from the group's menu: one row per album.
        list.onMenuItemClick(MenuItem2.of(ResourceIds3.menu_view_as), list.getWindow().getDecorView());
        Dialog viewAs = ShadowDialog.getLatestDialog();
        // In the view-as dialog the ascending item is the list choice, so the layout manager is no
        // longer a grid.
        click(viewAs, ResourceIds2.sort_ascending_item);
        click(viewAs, ResourceIds2.dialog_ok);
        RecyclerView groupRows = PreviewJobsTest.find(list.getWindow().getDecorView(), RecyclerView.class);
        assertFalse(groupRows.getLayoutManager() instanceof GridLayoutManager);
        shown = rows(groupRows);
        assertTrue(shown.toString(), shown.contains("Beach 2 items"));
        assertTrue(shown.toString(), shown.contains("Pets 1 items"));
    }

    @Test
    public void albumOpensAsATimelineThenFlatAndSetsOnePictureAsFromItsSelectionMenu() throws Exception {
        openAlbumsTab(media());
        row("Beach").performClick();
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), open.getComponent().getClassName());
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, open).setup().get();
        settle();
        // The timeline first: a date header above the two pictures.
        View content = album.findViewById(ResourceIds2.content_container);
        // Three rows: one date header and the two Beach pictures, since both pictures fall under
        // one date header.
        assertEquals(rows(content).toString(), 3, rows(content).size());

        // View mode from the menu: the flat grid shows the pictures alone.
        album.onMenuItemClick(MenuItem2.createDialogItem(ResourceIds3.view_mode), content);
        Dialog mode = ShadowDialog.getLatestDialog();
        // The descending item picks the flat grid. The timeline setting turns off, and only the
        // two pictures remain as rows.
        click(mode, ResourceIds2.sort_descending_item);
        click(mode, ResourceIds2.dialog_ok);
        assertFalse(AppSettings.getInstance().isAlbumImageTimeline());
        assertEquals(rows(content).toString(), 2, rows(content).size());

        // One picture selected: its menu offers set-as, which hands the picture to a chooser.
        album.onMenuItemClick(MenuItem2.createItem(ResourceIds3.select), content);
        settle();
        // The first picture shown is tapped, so exactly one is selected, which is when set-as is
        // offered.
        PreviewJobsTest.tap(PreviewJobsTest.find(content, ImageItemView.class));
        settle();
        album.findViewById(ResourceIds2.more).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View setAs = PreviewJobsTest.findText(popup.getContentView(), album.getString(ResourceIds3.single_action));
        assertNotNull(setAs);
        setAs.performClick();
        settle();
        // Set-as starts a chooser. The wrapped intent is an ACTION_ATTACH_DATA carrying the
        // picture's uri.
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertNotNull(attach.getData());
    }


    /** The shown pictures of the screen's lists, in the lists' order. */
    private static List<View> pictures(View view, List<View> found) {
        // Shown picture views are collected depth-first in child order, and a picture view's own
        // children are not searched.
        if (view instanceof app.gallery.widget.ImageItemView && view.isShown()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pictures(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Select mode on the photos tab, then a tap on each of the first count pictures. */
    private void selectPictures(int count) throws Exception {
        menu(ResourceIds3.edit);
        for (int i = 0; i < count; i++) {
            // The pictures are collected again before each tap, because a tap in select mode can
            // redraw the list.
            PreviewJobsTest.tap(pictures(main.getWindow().getDecorView(), new java.util.ArrayList<>()).get(i));
            settle();
        }
    }

    private static String label(File file) {
        return AlbumDatabase.getInstance().findImage(file.getAbsolutePath()).getLabel();
    }

    @Test
    public void fileRenamedFromThePhotosSelectionAPlaceSetOnManyAndALabelOnOne() throws Exception {
        File root = temp.getRoot();
        long now = System.currentTimeMillis();
        // Dates are set one day (86 400 000 ms) apart: b1 now, b2 a day back and p1 two days back.
        // Newest first, b1 is the first picture.
        assertTrue(image(new File(root, "Beach/b1.png"), Color.BLUE).setLastModified(now));
        assertTrue(image(new File(root, "Beach/b2.png"), Color.YELLOW).setLastModified(now - 86400000L));
        File pet = image(new File(root, "Pets/p1.png"), Color.RED);
        assertTrue(pet.setLastModified(now - 2 * 86400000L));
        app = GalleryTestHost.startSynced(root);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();

        // The newest picture renamed from the photos tab's selection menu.
        selectPictures(1);
        // The rename applies to the newest picture, b1.png. Typing "sun" keeps its extension,
        // which gives Beach/sun.png.
        menu(ResourceIds3.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename, ResourceIds2.input_edit, "sun");
        click(rename, ResourceIds2.dialog_ok);
        GalleryTestHost.awaitSync();
        settle();
        File sun = new File(root, "Beach/sun.png");
        assertTrue(sun.isFile());
        assertFalse(new File(root, "Beach/b1.png").exists());

        // One place on the two newest from the same menu: their address, not their label.
        selectPictures(2);
        menu(ResourceIds3.add_location);
        Dialog many = ShadowDialog.getLatestDialog();
        type(many, ResourceIds2.dialogEditText, "Holiday");
        click(many, ResourceIds2.dialogConfirm);
        GalleryTestHost.awaitSync();
        assertEquals("Holiday", AlbumDatabase.getInstance().findImage(sun.getAbsolutePath()).getAddress());
        assertEquals("Holiday", AlbumDatabase.getInstance().findImage(new File(root, "Beach/b2.png").getAbsolutePath()).getAddress());
        // The place is stored as the address only. The label stays empty and p1's address is
        // untouched.
        assertTrue(android.text.TextUtils.isEmpty(label(sun)));
        assertTrue(android.text.TextUtils.isEmpty(AlbumDatabase.getInstance().findImage(pet.getAbsolutePath()).getAddress()));

        // A label on one item from its details screen, shown there at once.
        Intent open = new Intent(app, DetailLabelActivity.class)
                .putExtra("group_entity", AlbumDatabase.getInstance().findImage(pet.getAbsolutePath()));
        DetailLabelActivity details = Robolectric.buildActivity(DetailLabelActivity.class, open).setup().get();
        details.findViewById(ResourceIds2.label_action_layout).performClick();
        Dialog one = ShadowDialog.getLatestDialog();
        type(one, ResourceIds2.dialogEditText, "Rex");
        click(one, ResourceIds2.dialogConfirm);
        // The label is read straight after confirming, so the details dialog stores it without
        // waiting on a sync.
        assertEquals("Rex", label(pet));
        assertEquals("Rex", ((android.widget.TextView) details.findViewById(ResourceIds2.detail_label)).getText().toString());
    }

    /** Picks the albums' media on the tab and the menu item, then opens the album picker it starts. */
    private MoveToAlbumActivity picker(int menuId, String... names) throws Exception {
        // It selects the albums, picks the copy or move item, and builds the album picker from the
        // intent that the menu started.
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
        // Pets gets its own b1.png, so copying Beach into Pets clashes on that name.
        image(new File(root, "Pets/b1.png"), Color.GREEN);
        image(new File(root, "Cats/c1.png"), Color.GRAY);
        image(new File(root, "Dogs/p1.png"), Color.BLACK);
        image(new File(root, "Dogs/b2.png"), Color.WHITE);
        openAlbumsTab(root);

        MoveToAlbumActivity copy = picker(ResourceIds3.group_copy_to_album, "Beach");
        tapRow(copy.getWindow().getDecorView(), "Pets");
        // b1.png is in Pets already: the clash dialog is answered with rename.
        Dialog clash = ShadowDialog.getLatestDialog();
        // In the clash dialog the size item is the rename answer, so the copy lands as b1_1.png
        // next to Pets' own b1.png.
        click(clash, ResourceIds2.sortBySizeItem);
        click(clash, ResourceIds2.dialogConfirm);
        GalleryTestHost.awaitSync();
        settle();
        assertTrue(new File(root, "Pets/b1_1.png").isFile());
        assertTrue(new File(root, "Pets/b2.png").isFile());
        assertTrue(new File(root, "Beach/b1.png").isFile());
        assertTrue(new File(root, "Beach/b2.png").isFile());
        assertTrue(copy.isFinishing());
        // The progress screen follows the copy, a step a file, and closes at the last.
        Intent last = shadowOf(app).getNextStartedActivity();
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogProgress.class.getName(), first.getComponent().getClassName());
        ActivityController<DialogProgress> progress = Robolectric.buildActivity(DialogProgress.class, first).setup();
        assertEquals("1/ 2", ((TextView) progress.get().findViewById(ResourceIds2.progress_dialog_count)).getText().toString());
        assertFalse(progress.get().isFinishing());
        progress.newIntent(last);
        assertTrue(progress.get().isFinishing());

        // Back is pressed on the main screen before each new selection, after the picker has
        // finished.
        main.onBackPressed();
        settle();
        MoveToAlbumActivity move = picker(ResourceIds3.group_move_to_album, "Cats");
        tapRow(move.getWindow().getDecorView(), "Beach");
        GalleryTestHost.awaitSync();
        settle();
        assertFalse(new File(root, "Cats/c1.png").exists());
        assertTrue(new File(root, "Beach/c1.png").isFile());
        assertTrue(move.isFinishing());

        // Dogs' p1.png and b2.png are both in Pets now: p1 is replaced, b2 skipped, one by one.
        main.onBackPressed();
        settle();
        // Dogs' p1 and the b2 copied into Pets before are read now. Afterwards this shows which
        // file won each clash.
        byte[] dog = java.nio.file.Files.readAllBytes(new File(root, "Dogs/p1.png").toPath());
        byte[] copied = java.nio.file.Files.readAllBytes(new File(root, "Pets/b2.png").toPath());
        MoveToAlbumActivity replace = picker(ResourceIds3.group_move_to_album, "Dogs");
        tapRow(replace.getWindow().getDecorView(), "Pets");
        for (int i = 0; i < 2; i++) {
            clash = ShadowDialog.getLatestDialog();
            String title = ((android.widget.TextView) clash.findViewById(ResourceIds2.dialogTitle)).getText().toString();
            // Each clash dialog is answered by its title's file name: the date item for p1.png,
            // which the test expects to replace, and the name item for b2.png, which it expects to
            // skip.
            click(clash, title.startsWith("p1.png") ? ResourceIds2.sortByDateItem : ResourceIds2.sortByNameItem);
            if (i == 0) {
                // Off, so the second clash is asked too.
                click(clash, ResourceIds2.applyToAllItem);
            }
            click(clash, ResourceIds2.dialogConfirm);
        }
        GalleryTestHost.awaitSync();
        settle();
        assertFalse(new File(root, "Dogs/p1.png").exists());
        // Pets/p1.png now holds the Dogs bytes, so the replacement took the moved file.
        assertTrue(java.util.Arrays.equals(dog, java.nio.file.Files.readAllBytes(new File(root, "Pets/p1.png").toPath())));
        assertTrue(new File(root, "Dogs/b2.png").isFile());
        assertTrue(java.util.Arrays.equals(copied, java.nio.file.Files.readAllBytes(new File(root, "Pets/b2.png").toPath())));
        assertTrue(replace.isFinishing());
        // Only p1.png was moved, because b2 was skipped, so the success toast reports 1.
        assertEquals(main.getString(ResourceIds3.move_success_count, "1"), ShadowToast.getTextOfLatestToast());
    }
}
