/*
 * Tests search and the settings scans under Robolectric, against images and small byte files
 * synced from a temporary folder. Search tests set database columns directly, type into the search
 * field or click keys, and compare the grid's paths. Scan tests walk settings, then the scan
 * screen, then the result screen through captured intents and check the result list, the delete
 * dialog and the trash store. Helpers build files and path lists, and PreviewJobsTest's static
 * helpers supply taps, long presses and view lookups.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.common.DateFormatter;
import app.database.AlbumDatabase;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.adapter.MediaGroupAdapter;
import app.gallery.widget.ImageItemView;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import store.AlbumOrderStore;
import testing.GalleryTestHost;

/**
 * Search finds media by name, date, place and label; the image scan sorts the photos, the video scan groups
 * equal videos and deletes the extra copies it selects.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchScanJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void searchFindsByNameDatePlaceAndLabel() throws Exception {
        File root = temp.getRoot();
        File sun = image(new File(root, "Beach/sun.png"), Color.YELLOW);
        File street = image(new File(root, "City/street.png"), Color.GRAY);
        GalleryTestHost.startSynced(root);
        ContentValues values = new ContentValues();
        values.put("address", "Lisbon");
        values.put("label", "sunset");
        // The place and label are written straight into the image table, matched by its _data path
        // column, so search has values that no photo file carries.
        AlbumDatabase.getInstance().getDatabase().update("image", values, "_data = ?", new String[]{sun.getPath()});

        // As the main screen opens it: no extras.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        EditText edit = search.findViewById(ResourceIds2.search_edit);
        // A search matches on the file name, so street finds only street.png.
        edit.setText("street");
        settle();
        assertEquals(paths(street), shown(search));

        // The name of a folder a file lies in finds no file.
        edit.setText("Beach");
        settle();
        assertEquals(paths(), shown(search));

        edit.setText("sunset");
        settle();
        assertEquals(paths(sun), shown(search));

        // The text is cleared first so the key search is not combined with the last typed word.
        edit.setText("");
        settle();
        // A key click with the place text must find the photo whose address was set above.
        search.onKeyClick(new SearchKeyEntity(2, "Lisbon"));
        settle();
        assertEquals(paths(sun), shown(search));

        // A month key, as the key list gives it, on a fresh search: both photos were taken this month.
        ImageEntity streetImage = AlbumDatabase.getInstance().findImage(street.getPath());
        // The month key is built with the same formatter from street's date taken, so it matches
        // the text the key list gives.
        String month = new DateFormatter(search).formatYearMonth(streetImage.getDateTaken());
        // A fresh activity keeps the date search apart from the earlier keys and text.
        SearchActivity byDate = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        byDate.onKeyClick(new SearchKeyEntity(1, month));
        settle();
        assertEquals(2, shown(byDate).size());
    }

    @Test
    public void theSearchSelectionsAddLabelEntrySetsThePlaceOfTheSelectedPhoto() throws Exception {
        File sun = image(new File(temp.getRoot(), "Beach/sun.png"), Color.YELLOW);
        GalleryTestHost.startSynced(temp.getRoot());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        ((EditText) search.findViewById(ResourceIds2.search_edit)).setText("sun");
        settle();
        PreviewJobsTest.longPress(PreviewJobsTest.find(search.findViewById(ResourceIds2.grid_list), ImageItemView.class));
        settle();

        search.findViewById(ResourceIds2.more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // findText needs the menu entry to be shown, so a null result means the entry is missing
        // from this selection's menu.
        View entry = PreviewJobsTest.findText(menu.getContentView(), search.getString(ResourceIds3.batch_add));
        assertNotNull(entry);
        entry.performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds2.dialogEditText)).setText("Sintra");
        dialog.findViewById(ResourceIds2.dialogConfirm).performClick();
        settle();
        // The text typed in the dialog is saved as the selected photo's address.
        assertEquals("Sintra", AlbumDatabase.getInstance().findImage(sun.getPath()).getAddress());
    }

    @Test
    public void videoScanFromSettingsDeletesTheSelectedCopiesWhichLeaveTheList() throws Exception {
        File root = temp.getRoot();
        // a.mp4 and b.mp4 have the same bytes, and c.mp4 differs, so only the first two form a
        // group.
        File first = file(new File(root, "Dup/a.mp4"), "same");
        File second = file(new File(root, "Dup/b.mp4"), "same");
        File other = file(new File(root, "Dup/c.mp4"), "other");
        // Equal photos, which the video scan leaves alone.
        image(new File(root, "Pics/a.png"), Color.RED);
        image(new File(root, "Pics/b.png"), Color.RED);
        // With all-files access a delete moves the copy into the trash.
        PreviewJobsTest.grantAllFilesAccess(GalleryTestHost.startSynced(root));

        RecyclerView list = scanResult(ResourceIds2.video_scan_layout).findViewById(ResourceIds2.recycler_view);
        // One group: its header and the two equal videos; select-all took all but the first.
        assertEquals(3, list.getAdapter().getItemCount());

        list.getRootView().findViewById(ResourceIds2.delete).performClick();
        settle();
        // The message tells what the delete does: the copy goes to the trash, not away for good.
        assertEquals(list.getContext().getString(ResourceIds3.confirmItem, 1),
                GalleryTestHost.texts(ShadowDialog.getLatestDialog().findViewById(ResourceIds2.messageText)));
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.positiveButton).performClick();
        settle();
        // Exactly one of the two copies is gone. Which one the scan keeps is not fixed by the
        // test.
        assertTrue(first.exists() != second.exists());
        assertTrue(other.exists());
        // A delete here moves the copy to the trash, so the store holds one trashed entry rather
        // than nothing.
        List<ImageEntity> trashed = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, trashed.size());
        assertTrue(trashed.get(0).isTrashed());
        // The trashed copy left its group, which keeps its header and the other copy.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void imageScanFromSettingsSortsThePhotosOnly() throws Exception {
        File root = temp.getRoot();
        File a = image(new File(root, "Pics/a.png"), Color.RED);
        File b = image(new File(root, "Pics/b.png"), Color.BLUE);
        // The .mp4 file is synced too, and the image scan must leave it out.
        file(new File(root, "Clips/v.mp4"), "video");
        GalleryTestHost.startSynced(root);

        RecyclerView list = scanResult(ResourceIds2.image_scan_layout).findViewById(ResourceIds2.recycler_view);
        List<String> scanned = new ArrayList<>();
        for (Object image : ((ImageGridAdapter) list.getAdapter()).getImages()) {
            scanned.add(((ImageEntity) image).getPath());
        }
        // The adapter's order is not what is under test, so the paths are sorted before comparing.
        // a.png sorts before b.png, matching paths(a, b).
        Collections.sort(scanned);
        assertEquals(paths(a, b), scanned);
    }

    /** Taps the scan row of the settings screen and opens the result screen the scan starts. */
    private static Activity scanResult(int row) throws Exception {
        // Each screen in the chain is built from the intent the previous one started, with an
        // assertion at each step that the right class was launched.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        settings.findViewById(row).performClick();
        Intent scanIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        settle();
        // ScanActivity starts the result screen on its own once settled, with no further input.
        Intent resultIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(ScanResultActivity.class, resultIntent).setup().get();
        settle();
        return result;
    }

    private static File file(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the string's bytes in the platform default charset. Equal strings give
            // byte-equal files.
            out.write(content.getBytes());
        }
        return file;
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Reads the grid adapter's items in adapter order and casts each one to ImageEntity to take
     * its path.
     */
    private static List<String> shown(SearchActivity search) {
        RecyclerView grid = search.findViewById(ResourceIds2.grid_list);
        List<String> paths = new ArrayList<>();
        for (Object image : ((MediaGroupAdapter) grid.getAdapter()).getImages()) {
            paths.add(((ImageEntity) image).getPath());
        }
        return paths;
    }
}
