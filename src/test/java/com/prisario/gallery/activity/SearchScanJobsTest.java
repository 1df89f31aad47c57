package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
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

import app.common.DateFormatter;
import app.database.AlbumDatabase;
import app.gallery.adapter.MediaGroupAdapter;
import app.resources.ResourceIds2;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import testing.GalleryTestHost;

/**
 * Search finds media by name, date, place and label; the duplicate scan groups equal files and deletes the
 * extra copies it selects.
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
        AlbumDatabase.getInstance().getDatabase().update("image", values, "_data = ?", new String[]{sun.getPath()});

        // As the main screen opens it: no extras.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        EditText edit = search.findViewById(ResourceIds2.search_edit);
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

        edit.setText("");
        settle();
        search.onKeyClick(new SearchKeyEntity(2, "Lisbon"));
        settle();
        assertEquals(paths(sun), shown(search));

        // A month key, as the key list gives it, on a fresh search: both photos were taken this month.
        ImageEntity streetImage = AlbumDatabase.getInstance().findImage(street.getPath());
        String month = new DateFormatter(search).formatYearMonth(streetImage.getDateTaken());
        SearchActivity byDate = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        byDate.onKeyClick(new SearchKeyEntity(1, month));
        settle();
        assertEquals(2, shown(byDate).size());
    }

    @Test
    public void duplicateScanFromSettingsDeletesTheSelectedCopies() throws Exception {
        File root = temp.getRoot();
        File first = image(new File(root, "Dup/a.png"), Color.RED);
        File second = image(new File(root, "Dup/b.png"), Color.RED);
        File other = image(new File(root, "Dup/c.png"), Color.BLUE);
        GalleryTestHost.startSynced(root);

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        settings.findViewById(ResourceIds2.video_scan_layout).performClick();
        Intent scanIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        settle();
        Intent resultIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(ScanResultActivity.class, resultIntent).setup().get();
        settle();
        RecyclerView list = result.findViewById(ResourceIds2.recycler_view);
        // One group: its header and the two equal files; select-all took all but the first.
        assertEquals(3, list.getAdapter().getItemCount());

        result.findViewById(ResourceIds2.delete).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.positiveButton).performClick();
        settle();
        assertTrue(first.exists() != second.exists());
        assertTrue(other.exists());
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    private static List<String> shown(SearchActivity search) {
        RecyclerView grid = search.findViewById(ResourceIds2.grid_list);
        List<String> paths = new ArrayList<>();
        for (Object image : ((MediaGroupAdapter) grid.getAdapter()).getImages()) {
            paths.add(((ImageEntity) image).getPath());
        }
        return paths;
    }
}
