/*
 * Runs the similar-photo flow from scan to result list and the collage picker, checking results in
 * the database, on disk and in EditorLaunches. The scan screen starts the result screen, whose
 * more menu acts on the rows picked by select-all. The collage test starts the picker from a
 * settings screen used as host and then reads what was handed to the editor. EditorLaunches
 * records launches, so it is cleared before each test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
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

import app.common.ImageActions;
import app.database.AlbumDatabase;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.EditorLaunches;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import testing.GalleryTestHost;

/**
 * The similar-photo scan groups photos of the same content and its result screen moves, favourites and deletes
 * the selection; the collage picker hands the photos tapped to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarCollageJobsTest {
    /**
     * A fresh folder for each test, which the tests use as the scanned library root.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * EditorLaunches keeps launches from earlier tests, so getLast is only reliable after this
     * clear.
     */
    @Before
    public void setUp() {
        EditorLaunches.clear();
    }

    @Test
    public void similarScanGroupsSameColourPhotosWhichMoveAndFavouriteActOn() throws Exception {
        File root = temp.getRoot();
        File red1 = image(new File(root, "Trip/red1.png"), Color.RED);
        File red2 = image(new File(root, "Trip/red2.png"), Color.RED);
        image(new File(root, "Trip/blue.png"), Color.BLUE);
        // With all-files access a delete moves the photo into the trash.
        PreviewJobsTest.grantAllFilesAccess(GalleryTestHost.startSynced(root));

        // The scan runs while settle moves the looper, then starts the result screen, which is
        // built from that intent.
        Activity scan = Robolectric.buildActivity(SimilarPhotoScanActivity.class).setup().get();
        settle();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SimilarPhotoActivity.class.getName(), next.getComponent().getClassName());
        Activity similar = Robolectric.buildActivity(SimilarPhotoActivity.class, next).setup().get();
        settle();
        RecyclerView list = similar.findViewById(ResourceIds2.recycler_view);
        // One group: its header and the two red photos; the blue one is like neither.
        assertEquals(3, list.getAdapter().getItemCount());

        // Select-all takes every photo of a group but its first, the one to keep.
        similar.findViewById(ResourceIds2.select_all).performClick();
        // Exactly one of the two reds is selected, so adding to favourites must leave their flags
        // different; the test does not fix which one.
        menuItem(similar, "Add to favorites").performClick();
        settle();
        assertTrue(AlbumDatabase.getInstance().findImage(red1.getPath()).isFavorite()
                != AlbumDatabase.getInstance().findImage(red2.getPath()).isFavorite());

        menuItem(similar, "Move to").performClick();
        // Move starts the album picker for a result; its is_copy extra defaults to true here, so
        // false proves it was set to move.
        Intent move = shadowOf(similar).getNextStartedActivityForResult().intent;
        assertEquals(MoveToAlbumActivity.class.getName(), move.getComponent().getClassName());
        assertFalse(move.getBooleanExtra("is_copy", true));

        // The deleted photo leaves the list: its group keeps the header and the other red photo.
        menuItem(similar, similar.getString(ResourceIds3.delete)).performClick();
        // Delete asks first; its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.positiveButton).performClick();
        settle();
        // Exactly one of the two red files is left on disk.
        assertTrue(red1.exists() != red2.exists());
        // The item count drops from 3 to 2: the header and the red photo that was kept.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void collagePickerHandsTheTappedPhotosToTheEditor() throws Exception {
        File root = temp.getRoot();
        File a = image(new File(root, "Cam/a.png"), Color.RED);
        File b = image(new File(root, "Cam/b.png"), Color.GREEN);
        GalleryTestHost.startSynced(root);
        // Any activity can host the collage flow; a settings screen is used.
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        // Drains what the host started on creation, so the next pops are the collage screens.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }

        // The collage menu asks which kind; its grid row opens the grid picker: type 1, nothing
        // chosen yet.
        ImageActions.selectImagesForCollage(host, new ArrayList<>());
        // The dialog's secondary action is the grid row.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.action_secondary).performClick();
        settle();
        Intent kind = shadowOf(host).getNextStartedActivityForResult().intent;
        // The type defaults to 0 when absent, so reading 1 proves the grid row set it.
        assertEquals(1, kind.getIntExtra("type", 0));
        Activity picker = Robolectric.buildActivity(CollageSelectActivity.class, kind).setup().get();
        settle();
        RecyclerView grid = allPhotos(picker);
        // Positions 0 and 1 cover both scanned photos, whatever their order.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(ResourceIds2.create_button).performClick();
        EditorLaunches.Launch collage = EditorLaunches.getLast();
        assertEquals(CollageActivity.class, collage.screen);
        // Compared as sets because the order of the photos handed over is not checked.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), paths(collage.photos));

        // The single-photo entry: a tap opens the editor on that photo.
        CollageSelectActivity.startEmpty(host);
        // startEmpty starts the picker for a result, and its intent builds the second picker.
        Activity single = Robolectric.buildActivity(CollageSelectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        settle();
        allPhotos(single).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        EditorLaunches.Launch editor = EditorLaunches.getLast();
        assertEquals(PhotoEditorActivity.class, editor.screen);
        assertEquals(1, editor.photos.size());
        // The single photo must be one of the two handed to the collage.
        assertTrue(paths(collage.photos).containsAll(paths(editor.photos)));
    }

    /**
     * The first page of the picker's pager is used as the list of all photos and is cast to
     * RecyclerView.
     */
    private static RecyclerView allPhotos(Activity picker) {
        ViewPager pager = picker.findViewById(ResourceIds2.view_pager);
        return (RecyclerView) pager.getChildAt(0);
    }

    /**
     * Takes a raw list, casts each item to ImageEntity and keeps the paths; a repeated path counts
     * once.
     */
    private static HashSet<String> paths(List photos) {
        HashSet<String> paths = new HashSet<>();
        for (Object photo : photos) {
            paths.add(((ImageEntity) photo).getPath());
        }
        return paths;
    }

    /** Opens the screen's more menu and returns its row with the text. */
    private static View menuItem(Activity activity, String text) {
        // The click on the more button opens a popup, which the shadow application returns as its
        // latest popup.
        activity.findViewById(ResourceIds2.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View row = find(popup.getContentView(), text);
        assertNotNull(text, row);
        return row;
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, char for char; returns
     * null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
