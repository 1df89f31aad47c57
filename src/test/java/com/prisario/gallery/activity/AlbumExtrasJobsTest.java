/*
 * Robolectric tests that drive the gallery's album extras through their real screens, on image and
 * video files written into a temporary folder. Most tests start the host with
 * GalleryTestHost.startSynced, build a screen from the intent that an earlier step started, and
 * then pump the main looper with settle and wait for background work with awaitSync before
 * checking. Results are read back from AlbumDatabase, AppSettings, tabAlbum and the shown rows.
 * The static helpers find rows, long-press views, open toolbar menus and write the media files.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static testing.GalleryTestHost.awaitSync;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.rows;
import static testing.GalleryTestHost.settle;
import static testing.GalleryTestHost.texts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.util.ReflectionHelpers;

import app.common.AppSettings;
import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import app.gallery.AlbumHelper;
import app.gallery.adapter.CoverPickerAdapter;
import app.gallery.page.GroupPage;
import app.gallery.page.PhotoListPage;
import app.gallery.widget.ImageItemView;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import menu.MenuItem2;
import testing.GalleryTestHost;
import util.TempDataHolder;

/**
 * The album extras as their screens run them, on media the test makes: choosing and resetting an album's cover,
 * excluding an album and hiding media, the location albums built from the address fields, the video albums, and
 * the details screens with label editing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumExtrasJobsTest {
    /**
     * Each test gets a fresh root folder, so the album folders and files of one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * It searches the albums that AlbumHelper lists for tab index 0 by bucket name. It returns
     * null when the album is absent, which the exclude test uses to see an album leave the tab.
     */
    private static GroupEntity tabAlbum(Application app, String name) {
        for (Object o : AlbumHelper.getAlbumsForTab(app, 0)) {
            if (name.equals(((GroupEntity) o).getBucketName())) {
                return (GroupEntity) o;
            }
        }
        return null;
    }

    /** The shown row (a list child) under root whose texts start with the words given. */
    private static View row(View root, String start) {
        // A RecyclerView is matched only on its direct children, by whether a child's joined texts
        // contain start. Those children are not searched any deeper.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(start)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void longPress(View view) {
        // Both events share the same down time, so together they form one gesture. The up event is
        // stamped 1000 ms later, to match the idle time between them.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        // Idling the main looper for a second lets the pending long-press callback fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MotionEvent up = MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static File video(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // It writes the file's own name as its content, so each file is non-empty and differs
            // from the others.
            out.write(file.getName().getBytes());
        }
        return file;
    }

    @Test
    public void aChosenCoverIsSavedForTheAlbumAndResetFromTheAlbumsTab() throws Exception {
        File root = temp.getRoot();
        File older = image(new File(root, "Beach/b1.png"), Color.BLUE);
        // b1 is set back one hour (3 600 000 ms), so the two Beach files carry different dates.
        // The older one is then picked by its path.
        older.setLastModified(System.currentTimeMillis() - 3600_000L);
        image(new File(root, "Beach/b2.png"), Color.YELLOW);
        Application app = GalleryTestHost.startSynced(root);

        Intent intent = new Intent(app, SetCoverActivity.class);
        // SetCoverActivity reads the album under the "group_entity" extra.
        intent.putExtra("group_entity", tabAlbum(app, "Beach"));
        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class, intent).setup().get();
        settle();
        RecyclerView grid = cover.findViewById(ResourceIds2.recycler_view);
        CoverPickerAdapter adapter = (CoverPickerAdapter) grid.getAdapter();
        // Two images are expected, because Beach holds b1.png and b2.png.
        assertEquals(2, adapter.countImages());
        ImageEntity chosen = null;
        for (Object o : adapter.getImages()) {
            if (((ImageEntity) o).getPath().equals(older.getPath())) {
                chosen = (ImageEntity) o;
            }
        }
        // The grid cell for the chosen image is found through its adapter index, so the tap hits
        // that image whatever the sort order.
        PreviewJobsTest.tap(grid.findViewHolderForAdapterPosition(adapter.indexOfImage(chosen)).itemView);
        settle();
        // Picking a cover finishes the screen, and the choice is already in the database when
        // tabAlbum reads it.
        assertTrue(cover.isFinishing());
        assertEquals(older.getPath(), tabAlbum(app, "Beach").getCoverPath());

        // The albums tab's cover popup, second entry: the album goes back to its default cover.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Page 1 of the main pager is the albums tab. The test switches the pager to it so that
        // its rows are laid out.
        GroupPage page = (GroupPage) MainActivity.getPageList((MainActivity) main).get(1);
        ((com.prisario.gallery.view.viewpager.MyViewPager) main.findViewById(ResourceIds2.main_view_pager))
                .setCurrentItem(1, false);
        settle();
        View beach = row(main.findViewById(ResourceIds2.main_view_pager), "Beach");
        assertNotNull(beach);
        // The long click opens Beach's popup, so that the menu click on the next line applies to
        // that album. The entry is driven through onMenuItemClick rather than tapped in the popup.
        beach.performLongClick();
        page.onMenuItemClick(MenuItem2.create(1), null);
        settle();
        // An empty cover path means the album has gone back to its default cover.
        assertTrue(android.text.TextUtils.isEmpty(tabAlbum(app, "Beach").getCoverPath()));
    }

    @Test
    public void anExcludedAlbumLeavesTheTabAndHiddenMediaLeaveThePhotos() throws Exception {
        File root = temp.getRoot();
        File b1 = image(new File(root, "Beach/b1.png"), Color.BLUE);
        File pet = image(new File(root, "Pets/p1.png"), Color.RED);
        Application app = GalleryTestHost.startSynced(root);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((com.prisario.gallery.view.viewpager.MyViewPager) main.findViewById(ResourceIds2.main_view_pager))
                .setCurrentItem(1, false);
        settle();

        // The albums tab's menu opens the exclude screen; its toggle hides the album and shows it again.
        GroupPage albums = (GroupPage) MainActivity.getPageList(main).get(1);
        albums.onMenuItemClick(MenuItem2.create(ResourceIds3.action_exclude_album), null);
        // The menu only starts the exclude screen. The test builds that screen from the started
        // intent, so it gets the extras the menu set.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity exclude = Robolectric.buildActivity(ExcludeAlbumActivity.class, next).setup().get();
        settle();
        View beach = row(exclude.findViewById(ResourceIds2.recycler_view), "Beach");
        assertNotNull(rows(exclude.findViewById(ResourceIds2.recycler_view)).toString(), beach);
        beach.findViewById(ResourceIds2.hide_toggle).performClick();
        // The toggle's work finishes in the background, so the test waits for it and settles
        // before checking the tab and the database.
        awaitSync();
        settle();
        assertNull(tabAlbum(app, "Beach"));
        assertNotNull(tabAlbum(app, "Pets"));
        // Excluding an album also flags its media as hidden in the database, not just the album
        // row.
        assertTrue(AlbumDatabase.getInstance().findImage(b1.getPath()).isHidden());
        // The same row view is toggled again, which brings both the album and its media back.
        beach.findViewById(ResourceIds2.hide_toggle).performClick();
        awaitSync();
        settle();
        assertNotNull(tabAlbum(app, "Beach"));
        assertFalse(AlbumDatabase.getInstance().findImage(b1.getPath()).isHidden());

        // The photos tab hides the selected item through its selection menu.
        ((com.prisario.gallery.view.viewpager.MyViewPager) main.findViewById(ResourceIds2.main_view_pager))
                .setCurrentItem(0, false);
        settle();
        PhotoListPage photos = (PhotoListPage) MainActivity.getPageList(main).get(0);
        // The first ImageItemView found is long-pressed to enter selection. Which photo that is is
        // left open, so the check below works it out.
        ImageItemView item = PreviewJobsTest.find(main.findViewById(ResourceIds2.main_view_pager), ImageItemView.class);
        longPress(item);
        photos.onMenuItemClick(MenuItem2.create(ResourceIds3.hide), null);
        settle();
        awaitSync();
        List<ImageEntity> shown = AlbumDatabase.getInstance().getAllImages();
        // After the hide, getAllImages returns one entry, so hidden media are left out of it.
        assertEquals(1, shown.size());
        // Whichever of the two photos is still listed, the other one is the one that must be
        // flagged hidden.
        String hidden = shown.get(0).getPath().equals(pet.getPath()) ? b1.getPath() : pet.getPath();
        assertTrue(AlbumDatabase.getInstance().findImage(hidden).isHidden());
    }

    /** A JPEG photo whose EXIF holds the GPS position it was taken at (degrees, minutes, seconds north and east). */
    private static File photoAt(File file, String north, String east) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap is compressed into a real JPEG, so that ExifInterface has a file it
            // can write the GPS tags into.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Coordinates are EXIF rationals of the form "deg/1,min/1,hundredths/100". The hemisphere
        // refs are fixed to north and east.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, north);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, east);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    @Test
    public void locationAlbumsComeFromTheAddressFields() throws Exception {
        File root = temp.getRoot();
        // 48 + 51/60 + 30.24/3600 gives about 48.8584, and 2 + 17/60 + 40.20/3600 gives about
        // 2.2945. These are the values asserted below.
        File paris = photoAt(new File(root, "Trip/paris.jpg"), "48/1,51/1,3024/100", "2/1,17/1,4020/100");
        File lyon = image(new File(root, "Trip/lyon.png"), Color.GREEN);
        File rome = image(new File(root, "Trip/rome.png"), Color.RED);
        image(new File(root, "Trip/home.png"), Color.GRAY);
        // start is used here rather than startSynced. The media are scanned by the reloadAll call
        // below, after the geocoder has been stubbed.
        Application app = GalleryTestHost.start(root);
        // The device's geocoder names the place of the photo's GPS position.
        Address place = new Address(Locale.FRANCE);
        place.setCountryName("France");
        place.setLocality("Paris");
        place.setAddressLine(0, "Paris, France");
        // The cache manager's private geocoder is read by reflection. Its shadow is then made to
        // return the single Paris address for any position.
        shadowOf((Geocoder) ReflectionHelpers.getField(ImageCacheManager.getInstance(), "geocoder"))
                .setFromLocation(Collections.singletonList(place));
        // Reloading after the stub is set means the Paris photo's address comes from the stubbed
        // geocoder.
        ImageCacheManager.getInstance().reloadAll();
        awaitSync();
        AlbumDatabase db = AlbumDatabase.getInstance();
        assertEquals(48.8584, db.findImage(paris.getPath()).getLatitude(), 0.001);
        assertEquals(2.2945, db.findImage(paris.getPath()).getLongitude(), 0.001);
        assertEquals("Paris, France", db.findImage(paris.getPath()).getAddress());
        // lyon.png and rome.png have no GPS data, so their country and city are written straight
        // into the database.
        String[][] places = {{lyon.getPath(), "France", "Lyon"}, {rome.getPath(), "Italy", "Rome"}};
        for (String[] other : places) {
            ImageEntity entity = db.findImage(other[0]);
            entity.setCountry(other[1]);
            entity.setCity(other[2]);
            db.updateImage(entity);
        }

        // The albums tab's Locations album opens the place albums.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        ((MyViewPager) main.findViewById(ResourceIds2.main_view_pager)).setCurrentItem(1, false);
        settle();
        // The Locations row is found by its localized title, searched from the window's decor
        // view.
        row(main.getWindow().getDecorView(), app.getString(ResourceIds3.locationsAlbum)).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AddressAlbumActivity.class.getName(), open.getComponent().getClassName());
        Activity albums = Robolectric.buildActivity(AddressAlbumActivity.class, open).setup().get();
        settle();
        List<String> rows = rows(albums.findViewById(ResourceIds2.recycler_view).getRootView());
        assertTrue(rows.toString(), rows.toString().contains("Paris"));
        assertTrue(rows.toString(), rows.toString().contains("Lyon"));
        assertTrue(rows.toString(), rows.toString().contains("Rome"));
        // The place albums take the place of folder names, so the Trip folder must not appear as a
        // row.
        assertFalse(rows.toString(), rows.toString().contains("Trip"));
        // Three place albums are counted: Paris, Lyon and Rome.
        assertEquals("3 albums", ((TextView) albums.findViewById(ResourceIds2.subtitle)).getText().toString());

        // The pick screen groups the places by country: France covers Paris and Lyon, and Italy
        // covers Rome, so there are two rows.
        Activity pick = Robolectric.buildActivity(PickAddressAlbumActivity.class).setup().get();
        settle();
        List<String> countries = rows(pick.getWindow().getDecorView());
        assertEquals(countries.toString(), 2, countries.size());
        assertTrue(countries.toString(), countries.toString().contains("France"));
        assertTrue(countries.toString(), countries.toString().contains("Italy"));
    }

    @Test
    public void videoAlbumsShowAllVideosOrTheirFoldersAsTheViewModeSays() throws Exception {
        File root = temp.getRoot();
        video(new File(root, "Clips/c1.mp4"));
        video(new File(root, "Clips/c2.mp4"));
        video(new File(root, "Films/f1.mp4"));
        // The PNG still sits next to the clips but is not a video, so the count stays at the three
        // mp4 files.
        image(new File(root, "Clips/still.png"), Color.BLUE);
        GalleryTestHost.startSynced(root);

        VideoAlbumActivity videos = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        settle();
        TextView count = videos.findViewById(ResourceIds2.title_count);
        // The all-videos mode is on at the start, so the title count is the three videos.
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("3"));

        // All videos offer "View type", their folders "View as": each switches to the other.
        toolbarMenu(videos, ResourceIds3.view_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog the descending item switches the view to the folders mode. The ok button
        // then applies the choice.
        dialog.findViewById(ResourceIds2.sort_descending_item).performClick();
        dialog.findViewById(ResourceIds2.dialog_ok).performClick();
        settle();
        assertFalse(AppSettings.getInstance().isVideoAlbumShowType());
        List<String> rows = rows(videos.findViewById(ResourceIds2.page_container));
        assertTrue(rows.toString(), rows.toString().contains("Clips"));
        assertTrue(rows.toString(), rows.toString().contains("Films"));
        // In folders mode the count becomes the two folders, Clips and Films.
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("2"));

        toolbarMenu(videos, ResourceIds3.view_as);
        dialog = ShadowDialog.getLatestDialog();
        // The ascending item brings the view back to all videos, and the count returns to 3.
        dialog.findViewById(ResourceIds2.sort_ascending_item).performClick();
        dialog.findViewById(ResourceIds2.dialog_ok).performClick();
        settle();
        assertTrue(AppSettings.getInstance().isVideoAlbumShowType());
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("3"));
    }

    @Test
    public void theVideoFoldersColumnsEntrySetsTheColumnsOfTheirGrid() throws Exception {
        File root = temp.getRoot();
        video(new File(root, "Clips/c1.mp4"));
        video(new File(root, "Films/f1.mp4"));
        GalleryTestHost.startSynced(root);
        // The folders mode is set before the screen opens, so the menu offers the columns entry
        // for the folder grid.
        AppSettings.getInstance().setVideoAlbumShowType(false);
        VideoAlbumActivity videos = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        settle();

        toolbarMenu(videos, ResourceIds3.columns);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceIds2.column_5_layout).performClick();
        dialog.findViewById(ResourceIds2.dialog_ok).performClick();
        settle();
        RecyclerView folders = PreviewJobsTest.find(videos.findViewById(ResourceIds2.page_container), RecyclerView.class);
        // The five-column choice becomes the span count of the grid's layout manager.
        assertEquals(5, ((GridLayoutManager) folders.getLayoutManager()).getSpanCount());
    }

    /** Opens the screen's toolbar menu and taps the entry with the title. */
    private static void toolbarMenu(Activity screen, int title) throws Exception {
        screen.findViewById(ResourceIds2.title_menu).performClick();
        // The menu opens as a popup window, taken as the application's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entry is found by the screen's localized title text, so the id passed in is a string
        // resource.
        View entry = PreviewJobsTest.findText(menu.getContentView(), screen.getString(title));
        assertNotNull(screen.getString(title), entry);
        entry.performClick();
        settle();
    }

    @Test
    public void detailsShowTheItemAndTheAlbumAndTheLabelIsEdited() throws Exception {
        File root = temp.getRoot();
        File b1 = image(new File(root, "Beach/b1.png"), Color.BLUE);
        File b2 = image(new File(root, "Beach/b2.png"), Color.YELLOW);
        Application app = GalleryTestHost.startSynced(root);
        AlbumDatabase db = AlbumDatabase.getInstance();

        // One item, as the photo list's details entry hands it over.
        TempDataHolder.put("preview_detail", Collections.singletonList(db.findImage(b1.getPath())));
        Activity one = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)).setup().get();
        assertEquals("b1.png", ((TextView) one.findViewById(ResourceIds2.detail_name)).getText().toString());
        assertEquals(b1.getPath(), ((TextView) one.findViewById(ResourceIds2.detail_path)).getText().toString());
        // The resolution text must hold two 8s separated by non-digits, such as "8 x 8".
        assertTrue(((TextView) one.findViewById(ResourceIds2.detail_resolution)).getText().toString().matches(".*8\\D+8\\D*"));

        // Two items: their count.
        TempDataHolder.put("preview_detail", db.queryImages(tabAlbum(app, "Beach")));
        Activity two = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)).setup().get();
        // With two items handed over, the screen shows a count instead of one item's fields.
        assertTrue(((TextView) two.findViewById(ResourceIds2.multi_count_text)).getText().toString().startsWith("2"));

        // The album, as the albums tab opens it.
        Intent album = new Intent(app, DetailAlbumActivity.class);
        album.putExtra("preview_detail", tabAlbum(app, "Beach"));
        // With hasPath_detail set, the album screen shows its folder path, which the test expects
        // to be b1's parent folder.
        album.putExtra("hasPath_detail", true);
        Activity folder = Robolectric.buildActivity(DetailAlbumActivity.class, album).setup().get();
        assertEquals("Beach", ((TextView) folder.findViewById(ResourceIds2.detail_name)).getText().toString());
        assertTrue(((TextView) folder.findViewById(ResourceIds2.detail_count)).getText().toString().startsWith("2"));
        assertEquals(b1.getParent(), ((TextView) folder.findViewById(ResourceIds2.detail_path)).getText().toString());

        // The preview's label entry: add a label through its dialog.
        Intent labelIntent = new Intent(app, DetailLabelActivity.class);
        // The label screen reads an ImageEntity under the "group_entity" extra.
        labelIntent.putExtra("group_entity", db.findImage(b2.getPath()));
        Activity label = Robolectric.buildActivity(DetailLabelActivity.class, labelIntent).setup().get();
        // An item with no label keeps the label view gone until one is added.
        assertEquals(View.GONE, label.findViewById(ResourceIds2.detail_label).getVisibility());
        label.findViewById(ResourceIds2.label_action_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(ResourceIds2.dialogEditText);
        input.setText("Summer");
        dialog.findViewById(ResourceIds2.dialogConfirm).performClick();
        awaitSync();
        settle();
        // The new label is stored for b2 and also shown at once on the open screen.
        assertEquals("Summer", db.findImage(b2.getPath()).getLabel());
        TextView shown = label.findViewById(ResourceIds2.detail_label);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Summer", shown.getText().toString());
    }
}
