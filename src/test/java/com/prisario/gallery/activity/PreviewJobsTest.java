/*
 * Drives the gallery's preview screens end to end under Robolectric. Each test writes small images
 * into a folder, runs the host's sync over it and builds the activity that starts the job, then
 * taps, clicks or posts events as a user or the platform would. Activities started along the way
 * are taken from the application shadow's started-activity queue and rebuilt with the captured
 * intent, so each test follows the same hand-off the program makes. The static helpers tap,
 * long-press, find views by type or text and read the latest popup, and SearchScanJobsTest reuses
 * several of them. Results are checked against files on disk, the album database, the trash store,
 * EXIF tags and outgoing intents.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.common.AppSettings;
import app.database.AlbumDatabase;
import app.gallery.widget.ImageItemView;
import app.resources.R;
import app.resources.ResourceIds2;
import app.slideshow.SlideshowSettings;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import event.DataRefreshEvent;
import storage.NamingUtils;
import store.AlbumOrderStore;
import testing.GalleryTestHost;
import util.TempDataHolder;

/**
 * The preview jobs, each started as the program starts it: the full-screen preview over the photo list (swipe,
 * favourite, more menu, details, back), its slideshow, sharing and setting a wallpaper from the list's selection,
 * viewing an image another app sends, picking one for another app, and the trash and similar-photo previews opened
 * from their lists.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The click debounces keep their last time in statics, which a test's fresh clock would sit before. */
    static void tap(View view) {
        // Both events are stamped from the current uptime clock, and the up follows the down by 50
        // ms, well inside the long-press timeout, so the view sees a tap.
        long now = SystemClock.uptimeMillis();
        // The touch lands in the middle of the view. A view that was never laid out has zero size,
        // so the touch then lands at 0,0.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Recycling returns the events to the platform pool only after both dispatches have
        // finished with them.
        down.recycle();
        up.recycle();
    }

    /**
     * Depth-first, pre-order search that returns the first matching view, which may be root
     * itself. A match must pass isShown, so anything under a hidden or detached ancestor is
     * skipped. Returns null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        // A non-shown match of the right type still has its children searched. They fail isShown
        // too, so a hidden subtree always yields null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans every image in the album database for an exact, case-sensitive path match, so callers
     * must pass the same path string the sync stored. Returns null when absent, and callers that
     * chain a getter then fail with a NullPointerException.
     */
    static ImageEntity stored(String path) {
        for (ImageEntity entity : AlbumDatabase.getInstance().getAllImages()) {
            if (entity.getPath().equals(path)) {
                return entity;
            }
        }
        return null;
    }

    @Test
    public void photoListOpensPreviewThatSwipesFavouritesMovesShowsDetailsAndClosesWithBack() throws Exception {
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        File wide = image(new File(root, "Beach/b2.png"), Color.YELLOW);
        // Older, so it is the second in the newest-first list.
        assertTrue(wide.setLastModified(System.currentTimeMillis() - 86400000L));
        // The sync must finish before MainActivity is built so its photo list already holds both
        // images.
        Application app = GalleryTestHost.startSynced(root);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        // find returns the first shown thumbnail, which is b1 under newest-first order. The
        // preview therefore opens at index 0.
        tap(find(main.getWindow().getDecorView(), ImageItemView.class));
        settle();
        PreviewLayout preview = main.previewLayout;
        assertEquals(View.VISIBLE, preview.getVisibility());
        ViewPager2 pager = preview.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getItemCount());

        // Passing false skips the smooth-scroll animation, so one settle is enough for the page
        // change.
        pager.setCurrentItem(1, false);
        settle();
        ImageEntity shown = (ImageEntity) preview.getEntities().get(1);
        assertEquals(wide.getPath(), shown.getPath());
        preview.findViewById(R.id.fragment_media_photo_favorite).performClick();
        settle();
        // The favourite flag is read only after awaitSync, so the check runs after the sync step
        // and not against the database state from before the click.
        GalleryTestHost.awaitSync();
        assertTrue(stored(shown.getPath()).isFavorite());

        // The more menu's move hands the shown item to the album picker, in move mode.
        preview.findViewById(R.id.img_more_menu).performClick();
        clickText(popup(), main.getString(R.string.action_move_to_album));
        Intent move = shadowOf(app).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), move.getComponent().getClassName());
        // The extra defaults to true here, so the assertion passes only if the intent carries
        // is_copy set to false.
        assertFalse(move.getBooleanExtra("is_copy", true));
        // The picker receives its items through the TempDataHolder key rather than the intent, so
        // the list is checked there.
        assertEquals(List.of(shown), TempDataHolder.get("move_or_copy_list"));
        settle();
        preview.findViewById(R.id.fragment_media_photo_detail).performClick();
        assertEquals(DetailLabelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settle();

        // Back closes the preview overlay instead of finishing MainActivity, which leaves the
        // layout present with visibility GONE.
        main.onBackPressed();
        settle();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void pickForAnotherAppReturnsTheTappedImagesContentUri() throws Exception {
        File root = temp.getRoot();
        File only = image(new File(root, "Camera/c1.png"), Color.GREEN);
        GalleryTestHost.startSynced(root);
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        pick.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertEquals(PickPhotoActivity.class.getName(), handler.activityInfo.name);
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick).setup().get();
        settle();

        tap(find(picker.getWindow().getDecorView(), ImageItemView.class));
        settle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The expected result is the MediaStore images content URI with the stored media id
        // appended, not a file path.
        Uri expected = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                stored(only.getPath()).getMediaId());
        assertEquals(expected, shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void shareOfTheSelectionSendsContentUrisWithReadPermission() throws Exception {
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        image(new File(root, "Beach/b2.png"), Color.YELLOW);
        Application app = GalleryTestHost.startSynced(root);
        ComponentName target = new ComponentName("org.example.chat", "org.example.chat.Receive");
        ActivityInfo receiver = shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        receiver.exported = true;
        // addActivityIfNotPresent returns the registered info, and the exported flag set on it is
        // written back with addOrUpdateActivity.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        ImageItemView thumbnail = find(main.getWindow().getDecorView(), ImageItemView.class);
        // The long press starts selection mode with this thumbnail ticked. A tap inside selection
        // mode toggles the tick.
        longPress(thumbnail);
        settle();
        // Unticked again, nothing is selected: share does nothing.
        tap(thumbnail);
        settle();
        main.findViewById(ResourceIds2.share_icon).performClick();
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second tap ticks the thumbnail again, so the next share has one item.
        tap(thumbnail);
        settle();
        main.findViewById(ResourceIds2.share_icon).performClick();
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomShareActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is used to build the share screen itself, so it lists targets for
        // the same selection.
        CustomShareActivity share = Robolectric.buildActivity(CustomShareActivity.class, open).setup().get();
        settle();
        RecyclerView targets = share.findViewById(R.id.share_target_recycler);
        assertEquals(1, targets.getAdapter().getItemCount());
        targets.getChildAt(0).performClick();
        settle();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream must be a content URI with a read grant, because the receiving app cannot
        // read the gallery's files directly.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // Advancing the main looper by 1000 ms while the finger is down lets the view's long-press
        // callback run before the up arrives. The up is stamped 1000 ms later to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MotionEvent up = MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Clicks the shown view with the text, or its nearest clickable parent. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text + " not shown", view);
        // Walks up the parents until it reaches a clickable view. The loop stops when the parent
        // is no longer a View, such as the window root, and the topmost view is then clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View findText(View root, String text) {
        // contentEquals compares the text as a CharSequence, so styled or spanned text matches the
        // same way as a plain String.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View popup() {
        // Reads the most recently shown popup window. If no popup has been shown, the call chain
        // fails with a NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private MainActivity openPreviewOnPhotos(File... images) throws Exception {
        // Each file gets its own colour. For example, three files get RED, RED+1 and RED+2, so
        // their pixel contents differ by the low blue channel.
        int color = Color.RED;
        for (File file : images) {
            image(file, color++);
        }
        GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Tapping the first shown thumbnail opens the preview on it, and the assertion confirms
        // the overlay is visible before callers use it.
        tap(find(main.getWindow().getDecorView(), ImageItemView.class));
        settle();
        assertEquals(View.VISIBLE, main.previewLayout.getVisibility());
        return main;
    }

    @Test
    public void slideshowFromThePreviewMenuMovesAtTheSettingsIntervalAndATouchStopsIt() throws Exception {
        File root = temp.getRoot();
        MainActivity main = openPreviewOnPhotos(new File(root, "Trip/t1.png"), new File(root, "Trip/t2.png"),
                new File(root, "Trip/t3.png"));
        PreviewLayout preview = main.previewLayout;
        // Settings are changed after the preview opens but before the slideshow starts, which is
        // the point where they are read.
        SlideshowSettings.getInstance().setSlideDuration(3);
        AppSettings.getInstance().setSlideMode(SlideshowSettings.MODE_LOOP);
        // Clearing the toast record makes the count below include only toasts from this slideshow.
        ShadowToast.reset();

        preview.findViewById(R.id.img_more_menu).performClick();
        clickText(popup(), main.getString(R.string.action_slide_show));
        // With a slide duration of 3, advancing 3000 ms moves exactly one slide, from item 0 to
        // item 1, as the later pager check confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        SlideTouchLayout slides = preview.findViewById(R.id.fragment_media_photo_root);
        assertTrue(slides.isSlideShowing());

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN at the top-left corner is enough to stop the show. No up is sent.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0);
        slides.dispatchTouchEvent(down);
        down.recycle();
        // idle runs only tasks that are already due and does not advance the clock, so no further
        // slide can fire before the pager check.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager2 pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.slideshow_stopped), ShadowToast.getTextOfLatestToast());
        // One toast means the stop message was shown once and no other toast came with it.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void wallpaperFromTheSelectionMenuSetsTheHomeScreenOrAsksTheSetAsChooser() throws Exception {
        File root = temp.getRoot();
        File photo = image(new File(root, "Sky/s1.png"), Color.CYAN);
        Application app = GalleryTestHost.startSynced(root);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The long press selects the only photo, which gives the selection menu its item.
        longPress(find(main.getWindow().getDecorView(), ImageItemView.class));
        settle();

        main.findViewById(ResourceIds2.more_menu).performClick();
        clickText(popup(), main.getString(R.string.set_as_wallpaper));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.wallpaper_menu_home));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(photo.getPath(), home.getStringExtra("path"));
        // The default of 0 lets the assertion tell an intent that carries FLAG_SYSTEM apart from
        // one with no which extra.
        assertEquals(WallpaperManager.FLAG_SYSTEM, home.getIntExtra("which", 0));
        // On a device WallpaperManager.setBitmap throws without the permission the manifest asks for.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.SET_WALLPAPER));

        // The selection is still active, so the same menu path is walked again to reach the other
        // dialog option.
        settle();
        main.findViewById(ResourceIds2.more_menu).performClick();
        clickText(popup(), main.getString(R.string.set_as_wallpaper));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.wallpaper_menu_set_as));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request, so the action and flags are read from its
        // EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void viewIntentFromAnotherAppOpensTheImageAmongItsFolderAndRenamesIt() throws Exception {
        // The folder sits under the emulated external storage rather than the temporary folder,
        // and the sync is rooted at its Pictures parent.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Shared");
        image(new File(folder, "a1.png"), Color.BLUE);
        File sent = image(new File(folder, "a2.png"), Color.RED);
        Application app = GalleryTestHost.startSynced(folder.getParentFile());
        // All-files access is granted before the rename, which works on the file in place.
        grantAllFilesAccess(app);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, stored(sent.getPath()).getMediaId());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        view.setPackage(app.getPackageName());
        assertEquals(PhotoPreviewIntentActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PhotoPreviewIntentActivity screen = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view).setup().get();
        settle();

        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        // The pager holds both files of the sent image's folder, not just the sent one.
        assertEquals(2, pager.getAdapter().getItemCount());
        screen.findViewById(R.id.action_bar_more).performClick();
        // Add opens a second popup, and rename is clicked in that newer popup.
        clickText(popup(), screen.getString(R.string.add));
        clickText(popup(), screen.getString(R.string.rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ResourceIds2.input_edit)).setText("beach");
        rename.findViewById(ResourceIds2.dialog_ok).performClick();
        settle();

        // The typed name has no extension, and the file keeps its .png, so beach becomes beach.png
        // in the same folder.
        assertTrue(new File(folder, "beach.png").exists());
        assertFalse(sent.exists());
    }

    @Test
    public void trashListOpensItsPreviewWhoseMenuRestoresTheShownItem() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File a = image(new File(trip, "a.png"), Color.BLUE);
        // AlbumOrderStore is a singleton that keeps its state across tests in the same JVM, so it
        // is reset to start with an empty trash.
        GalleryTestHost.resetSingleton(AlbumOrderStore.class);
        Application app = GalleryTestHost.startSynced(trip.getParentFile());
        grantAllFilesAccess(app);
        ImageEntity image = AlbumDatabase.getInstance().findImage(a.getAbsolutePath());
        String dest = NamingUtils.getRecycleDest(app, a.getAbsolutePath(), 1);
        // The trash entry is built by hand: the file moves to its recycle destination, leaves the
        // album database, and is added to the trash store with its original path, delete time and
        // new location.
        assertTrue(a.renameTo(new File(dest)));
        AlbumDatabase.getInstance().delete(image);
        image.setOriginalPath(a.getAbsolutePath());
        image.setDeleteTime(System.currentTimeMillis());
        image.setFilePath(dest);
        AlbumOrderStore.getInstance().add(image);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        settle();

        RecyclerView list = trash.findViewById(ResourceIds2.recycler_view);
        // The click goes to the row's main view inside the first view holder. That holder exists
        // because the list was laid out during setup.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl_main).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPreviewTrashActivity.class.getName(), open.getComponent().getClassName());
        PhotoPreviewTrashActivity preview = Robolectric.buildActivity(PhotoPreviewTrashActivity.class, open).setup().get();
        settle();
        preview.findViewById(R.id.preview_more).performClick();
        clickText(popup(), preview.getString(R.string.date_menu_export));
        // Confirming the export dialog puts the file back at its original path and removes its
        // entry from the trash store.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.dialogConfirm).performClick();
        settle();

        assertTrue(a.exists());
        assertTrue(AlbumOrderStore.getInstance().getAllImages().isEmpty());
    }

    static void grantAllFilesAccess(Application app) {
        // Allows the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package so code that
        // checks for all-files access goes ahead.
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Registers filesystem stats for external storage with 1,000,000 total blocks and 500,000
        // free and available, so space queries get a defined answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    @Test
    public void similarListOpensItsPreviewOnTheTappedPhotoWithTheSelection() throws Exception {
        File root = temp.getRoot();
        File one = image(new File(root, "Dup/d1.png"), Color.BLUE);
        File two = image(new File(root, "Dup/d2.png"), Color.BLUE);
        Application app = GalleryTestHost.startSynced(root);
        // Both images share one colour and are put into a single group by hand, not found by a
        // scan.
        ImageGroupEntity group = new ImageGroupEntity();
        group.getImages().add(stored(one.getPath()));
        group.getImages().add(stored(two.getPath()));
        List<ImageGroupEntity> groups = new ArrayList<>(List.of(group));
        // Any plain Activity can start the screen, and the shadow captures the intent start
        // builds.
        SimilarPhotoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), groups);
        Intent open = shadowOf(app).getNextStartedActivity();
        SimilarPhotoActivity similar = Robolectric.buildActivity(SimilarPhotoActivity.class, open).setup().get();
        settle();

        // The top-left spot of a thumbnail opens the preview while the list is selecting.
        ImageItemView thumbnail = find(similar.getWindow().getDecorView(), ImageItemView.class);
        long now = SystemClock.uptimeMillis();
        // Both events carry the same down time and event time, at coordinates 2,2, the top-left
        // spot the comment above names.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now + 50, action, 2f, 2f, 0);
            thumbnail.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPreviewSimilarPhotoActivity.class.getName(), preview.getComponent().getClassName());
        PhotoPreviewSimilarPhotoActivity screen = Robolectric.buildActivity(PhotoPreviewSimilarPhotoActivity.class, preview)
                .setup().get();
        settle();
        assertFalse(screen.isFinishing());
        // The preview intent carries the tapped entity itself under preview_position, and it must
        // be the first photo.
        ImageEntity shown = preview.getParcelableExtra("preview_position");
        assertEquals(one.getPath(), shown.getPath());

        // With the shown first photo deleted, the second is shown and its select button answers.
        EventBus.getDefault().post(DataRefreshEvent.create(8));
        settle();
        screen.findViewById(R.id.select_image).performClick();
        // The screen must stay open after the select click.
        assertFalse(screen.isFinishing());
    }

    /** A small JPEG, whose EXIF orientation a turn is written to. */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An 8 by 4 bitmap, compressed at quality 90, gives a valid JPEG that ExifInterface can
        // read and write.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int exifOrientation(File file) throws Exception {
        // A missing orientation tag reads as 0, which equals ORIENTATION_UNDEFINED. A file that
        // was never turned therefore compares equal to UNDEFINED.
        return new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    @Test
    public void setAsAlbumCoverFromThePreviewMenuMakesTheShownItemItsAlbumsCover() throws Exception {
        File root = temp.getRoot();
        MainActivity main = openPreviewOnPhotos(new File(root, "Beach/b1.png"), new File(root, "Beach/b2.png"));
        PreviewLayout preview = main.previewLayout;
        ViewPager2 pager = preview.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        settle();
        ImageEntity shown = (ImageEntity) preview.getEntities().get(1);

        preview.findViewById(R.id.img_more_menu).performClick();
        clickText(popup(), main.getString(R.string.action_set_image_album_cover));
        settle();

        // No activity is started, so the cover is set in place without a picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The album row is looked up by its folder path. The cursor is closed by
        // try-with-resources.
        try (Cursor c = AlbumDatabase.getInstance().getDatabase().rawQuery("SELECT cover_path FROM album WHERE album_path = ?",
                new String[]{new File(root, "Beach").getPath()})) {
            assertTrue(c.moveToFirst());
            assertEquals(shown.getPath(), c.getString(0));
        }
    }

    @Test
    public void rotateInThePreviewTurnsThePictureOnScreenAndWritesTheTurnToTheJpegWhenClosed() throws Exception {
        File photo = jpeg(new File(temp.getRoot(), "Trip/t1.jpg"));
        GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(find(main.getWindow().getDecorView(), ImageItemView.class));
        settle();
        PreviewLayout preview = main.previewLayout;

        preview.findViewById(R.id.fragment_media_photo_rotate).performClick();
        settle();
        // The turn applies to the view at once, while the file's EXIF tag stays untouched until
        // the preview closes.
        assertEquals(90, find(preview, ScaleImageView.class).getOrientation());
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exifOrientation(photo));

        // Closing the preview is what writes the turn to the file, and awaitSync runs before the
        // tag is read back.
        main.onBackPressed();
        settle();
        GalleryTestHost.awaitSync();
        // ORIENTATION_ROTATE_90 matches the 90-degree turn shown on screen.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exifOrientation(photo));
    }

    @Test
    public void viewIntentScreenShowsItsTopMenuRotatesTheFileAndDeletesToTheTrashForRestore() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Sent");
        image(new File(folder, "a1.png"), Color.BLUE);
        File sent = jpeg(new File(folder, "a2.jpg"));
        GalleryTestHost.resetSingleton(AlbumOrderStore.class);
        Application app = GalleryTestHost.startSynced(folder.getParentFile());
        grantAllFilesAccess(app);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, stored(sent.getPath()).getMediaId());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
        // Unlike the rename test, the intent has no package and no resolve check, because
        // buildActivity targets the class directly.
        PhotoPreviewIntentActivity screen = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view).setup().get();
        settle();

        screen.findViewById(R.id.item_buttons_more).performClick();
        clickText(popup(), screen.getString(R.string.add));
        // The top-bar menu's add entry leads to a popup that lists rename. That popup is dismissed
        // so the following clicks reach the screen.
        assertNotNull(findText(popup(), screen.getString(R.string.rename)));
        shadowOf(app).getLatestPopupWindow().dismiss();

        // In this screen the rotate writes the EXIF tag straight away, without needing the screen
        // to close.
        screen.findViewById(R.id.action_bar_rotate).performClick();
        settle();
        GalleryTestHost.awaitSync();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exifOrientation(sent));

        screen.findViewById(R.id.action_bar_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.positiveButton).performClick();
        settle();
        GalleryTestHost.awaitSync();
        assertFalse(sent.exists());
        // Because the store was reset, the one entry must be this deletion: it keeps the original
        // path, and its own path is the moved file.
        List<ImageEntity> trash = AlbumOrderStore.getInstance().getAllImages();
        assertEquals(1, trash.size());
        assertEquals(sent.getPath(), trash.get(0).getOriginalPath());
        assertTrue(new File(trash.get(0).getPath()).exists());
        // The deleted image leaves the pager, which keeps only the other photo of the folder.
        assertEquals(1, ((ViewPager2) screen.findViewById(R.id.view_pager)).getAdapter().getItemCount());
    }
}
