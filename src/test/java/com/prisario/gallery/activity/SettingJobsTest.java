/*
 * Drives the settings screen through Robolectric and checks that each pick reaches the code that
 * reads it: static fields, settings singletons, the main screen's timeline, albums tab and
 * slideshow, and the screens that settings opens. Every test starts a fresh app host on a
 * temporary folder. It then builds the activities it needs and moves the main looper forward so
 * that posted work runs. The helpers tap, answer and text hold the steps that repeat: wait out the
 * row's tap guard, pick in the newest dialog and confirm, and read a row's label. Static state
 * that outlives a test, such as the gift manager, is reset after each test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.common.AppSettings;
import com.prisario.file.dialog.ActivityAccredit;
import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.gallery.ui.AppLocaleProvider;
import app.gallery.widget.ImageItemView;
import app.resources.R;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import locale.LocaleUtils;
import app.gallery.ui.GalleryApplication;
import app.resources.ResourceIds2;
import gift.GiftManager;
import app.resources.ResourceIds3;
import com.prisario.privacy.PrivacyPolicyActivity;
import app.slideshow.SlideshowSettings;
import settings.SortSettings;
import slide.SlideController;
import testing.GalleryTestHost;
import theme.ThemeManager;
import video.VideoSettings;

/**
 * The settings screen: what the user picks in each of its dialogs and switches is what the screens
 * that use it read, and it is still so after the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingJobsTest {
    /**
     * A fresh folder for each test, which the tests pass to GalleryTestHost as the root that the
     * library is scanned from.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after every test, pass or fail, so a list fetched in one test cannot leak into the
     * next.
     */
    @After
    public void forgetTheGiftList() throws Exception {
        // The screens' gift badge made the gift manager fetch the list, once per process; the next
        // test sets its own.
        GalleryTestHost.resetSingleton(GiftManager.class);
    }

    private static void tap(SettingActivity screen, int rowId) {
        // Rows ignore a tap that comes within half a second of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The 600 ms of simulated time given above is past the 500 ms guard, so this click always
        // counts even right after another tap.
        screen.findViewById(rowId).performClick();
        // Runs the work the click posted, such as opening a dialog or applying a switch, before
        // the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the ids in the order given on the newest dialog, usually one option and then the
     * confirm button, so the last id must be the one that closes it. The final check fails if the
     * dialog stays open, for example when an id belongs to another dialog.
     */
    private static void answer(int... viewIds) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : viewIds) {
            dialog.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads a row's current label as plain text, which is how the test compares what the screen
     * shows before and after a restart.
     */
    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedSettingsAreReadByTheirScreensAndSurviveARestart() throws Exception {
        // The returned application is kept so the same instance can be passed to initialize later
        // to simulate a restart.
        Application app = GalleryTestHost.start(temp.getRoot());
        // Auto-play is turned on before the screen is built so the slide-interval row tapped
        // further down is visible; the third test shows that row hidden while auto-play is off.
        AppSettings.getInstance().setAutoPlaySlide(true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = settings.get();

        tap(screen, ResourceIds2.theme_layout);
        answer(ResourceIds2.themeDarkItem, ResourceIds2.confirmButton);
        // The screen takes the dark build at once, so its dialogs read light on their dark background.
        screen = settings.get();
        // The first TextView found depth-first in the dialog stands for its text colour;
        // Color.luminance runs from 0 (black) to 1 (white), so more than 0.5 means light text.
        tap(screen, ResourceIds2.video_mode_layout);
        TextView label = PreviewJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertTrue(Color.luminance(label.getCurrentTextColor()) > 0.5f);
        // Each dialog has its own option and confirm ids; each pair below selects one entry and
        // closes the dialog with it.
        answer(ResourceIds2.overlay_second, ResourceIds2.dialog_confirm);
        tap(screen, ResourceIds2.image_mode_layout);
        answer(ResourceIds2.mode_third, ResourceIds2.dialog_confirm);
        tap(screen, ResourceIds2.slide_duration_layout);
        answer(ResourceIds2.duration10Item, ResourceIds2.confirmButton);
        tap(screen, ResourceIds2.slide_mode_layout);
        answer(ResourceIds2.color_yellow_item, ResourceIds2.dialog_ok);
        tap(screen, ResourceIds2.slide_anim_layout);
        answer(ResourceIds2.slide_anim_style2_item, ResourceIds2.dialog_ok);
        tap(screen, ResourceIds2.thumbnail_delay_layout);
        answer(ResourceIds2.duration60Item, ResourceIds2.dialogButtonRight);
        tap(screen, ResourceIds2.slide_interval_layout);
        answer(ResourceIds2.interval_15_layout, ResourceIds2.dialog_ok);
        tap(screen, ResourceIds2.sort_order_layout);
        answer(ResourceIds2.sort_third_layout, ResourceIds2.dialog_ok);
        // Read before the switch is tapped, so the checks below expect its negation whatever the
        // starting value was.
        boolean sdLogo = GalleryConfig.showSdLogo;
        tap(screen, ResourceIds2.sd_logo_layout);
        tap(screen, ResourceIds2.hide_layout);

        // The screens that use them read the new values at once.
        assertFalse(ThemeManager.getInstance().getTheme().isLightTheme());
        // Each check pairs a pick above with the value it should set: duration10Item gives 10,
        // duration60Item gives 60 keep days, interval_15_layout gives 15 seconds, and
        // sort_third_layout, the third entry, gives order 2.
        assertEquals(10, SlideshowSettings.getInstance().getSlideDuration());
        assertEquals(60, GalleryConfig.trashKeepDays);
        assertEquals(15, GalleryConfig.autoSlideDelaySeconds);
        assertEquals(2, SortSettings.getInstance().getSortOrder());
        assertEquals(!sdLogo, GalleryConfig.showSdLogo);
        String[] shown = {text(screen, ResourceIds2.theme_text), text(screen, ResourceIds2.video_mode_text),
                text(screen, ResourceIds2.image_mode_text), text(screen, ResourceIds2.slide_duration_text),
                text(screen, ResourceIds2.slide_mode_text), text(screen, ResourceIds2.slide_anim_text),
                text(screen, ResourceIds2.thumbnail_delay_text), text(screen, ResourceIds2.max_span_text),
                text(screen, ResourceIds2.sort_order_text)};
        // Index 6 in the array is thumbnail_delay_text, the row whose 60 pick set trashKeepDays
        // above.
        assertEquals("60 days", shown[6]);

        // The app starts again: the start-up reads the stored settings back.
        GalleryConfig.slideTimeSeconds = 3;
        // These static fields now hold values other than the ones picked, so the checks after
        // initialize pass only if it restores them from storage.
        GalleryConfig.autoSlideDelaySeconds = 8;
        GalleryConfig.trashKeepDays = 30;
        GalleryConfig.showSdLogo = sdLogo;
        // The same application object is reused: a new GalleryApplication runs only its start-up
        // code, not a new process.
        new GalleryApplication().initialize(app);
        assertFalse(ThemeManager.getInstance().getTheme().isLightTheme());
        assertEquals(15, GalleryConfig.autoSlideDelaySeconds);
        assertEquals(60, GalleryConfig.trashKeepDays);
        assertEquals(!sdLogo, GalleryConfig.showSdLogo);
        // Set by the hide_layout tap above, and read back here through the video settings after
        // the restart.
        assertTrue(VideoSettings.getInstance().isHideNoMedia());
        // A second, separate settings screen, built after the restart, so its labels come only
        // from stored values.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] reread = {text(again, ResourceIds2.theme_text), text(again, ResourceIds2.video_mode_text),
                text(again, ResourceIds2.image_mode_text), text(again, ResourceIds2.slide_duration_text),
                text(again, ResourceIds2.slide_mode_text), text(again, ResourceIds2.slide_anim_text),
                text(again, ResourceIds2.thumbnail_delay_text), text(again, ResourceIds2.max_span_text),
                text(again, ResourceIds2.sort_order_text)};
        // All nine labels must match one for one, in the order both arrays list them.
        assertEquals(Arrays.asList(shown), Arrays.asList(reread));
        // Switch rows show their state through isSelected, not through a checked flag.
        assertEquals(!sdLogo, again.findViewById(ResourceIds2.sd_logo_switch).isSelected());
        assertTrue(again.findViewById(ResourceIds2.hide_switch).isSelected());
    }

    @Test
    public void storageAccessRowExplainsAllFilesAccessBeforeTheSystemPageAndHidesOnceGranted() throws Exception {
        Application app = GalleryTestHost.start(temp.getRoot());
        // App ops hold the all-files access state; the shadow lets the test switch it between
        // errored and allowed.
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // All-files access not allowed yet.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The row is shown only while access is not allowed, which the first check confirms.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(screen.findViewById(ResourceIds2.storage_access_layout).isShown());
        tap(screen, ResourceIds2.storage_access_layout);
        // The settings screen starts the explainer for a result, so the request is read from the
        // for-result queue, and its intent is used both to build the explainer and to send the
        // result back.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityAccredit.class.getName(), ask.intent.getComponent().getClassName());

        ActivityController<ActivityAccredit> explainer = Robolectric.buildActivity(ActivityAccredit.class, ask.intent).setup();
        explainer.get().findViewById(ResourceIds2.accredit_button).performClick();
        // The system page is started through the application context, so it is taken from the
        // application's queue and not from the explainer's.
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, system.getAction());
        // The data URI is the package scheme plus this app's package name, so the system page
        // opens on this app.
        assertEquals("package:" + app.getPackageName(), system.getDataString());
        // The user allows it on the system page and comes back.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming simulates the return from the system page; the explainer reads the
        // now allowed mode on resume, finishes and returns RESULT_OK.
        explainer.pause().resume();
        assertTrue(explainer.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explainer.get()).getResultCode());
        // Robolectric does not route the result by itself; it is handed to the settings screen
        // here, and that screen then hides the row.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(screen.findViewById(ResourceIds2.storage_access_layout).isShown());
        assertTrue(screen.findViewById(ResourceIds2.bottom_bar_layout).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slideshowIntervalRowSetsTheSecondsTheSlideshowWaitsBetweenPictures() throws Exception {
        // Two pictures of different colours give the slideshow something to change between.
        GalleryTestHost.image(new File(temp.getRoot(), "Trip/t1.png"), Color.RED);
        GalleryTestHost.image(new File(temp.getRoot(), "Trip/t2.png"), Color.BLUE);
        GalleryTestHost.startSynced(temp.getRoot());
        // Loop mode is set before any screen opens; with two pictures, the two changes timed below
        // go from one picture to the other and back.
        AppSettings.getInstance().setSlideMode(SlideshowSettings.MODE_LOOP);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The dialog opened from default_column_layout offers interval_8_layout, and the pick
        // shows as "8 seconds" and sets the slide duration to 8.
        tap(screen, ResourceIds2.default_column_layout);
        answer(ResourceIds2.interval_8_layout, ResourceIds2.dialog_ok);
        assertEquals("8 seconds", text(screen, ResourceIds2.default_column_text));
        assertEquals(8, SlideshowSettings.getInstance().getSlideDuration());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        MainPickersJobsTest.pick(main, ResourceIds3.slideshow);
        // The controller is a private field of the preview layout, read by name through
        // reflection.
        SlideController slides = ReflectionHelpers.getField(main.previewLayout, "slideController");
        assertTrue(slides.isPlaying());
        // From one change of picture to the next is the row's 8 seconds.
        long[] changes = new long[2];
        // Changes are found by object identity: the loop records a new time whenever the current
        // entity is a different object.
        ImageEntity shown = slides.getCurrentEntity();
        // At most 2000 steps of 10 ms, that is 20 simulated seconds, and the loop stops early once
        // two changes are recorded.
        for (int n = 0, i = 0; n < 2 && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (slides.getCurrentEntity() != shown) {
                shown = slides.getCurrentEntity();
                // uptimeMillis is Robolectric's simulated clock, which idleFor moves forward, so
                // the recorded times are exact to the 10 ms step.
                changes[n++] = SystemClock.uptimeMillis();
            }
        }
        // The gap between the first and second change must be 8000 ms, with 50 ms allowed for the
        // 10 ms polling step.
        assertEquals(8000, changes[1] - changes[0], 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sortOrderRowOrdersThePhotoTimelineByTheChosenDate() throws Exception {
        // A photo taken in 2020 and added today; a picture with no date taken, added yesterday.
        File taken = new File(temp.getRoot(), "Cam/a.jpg");
        // The folder must exist before the stream can create the file.
        taken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(taken)) {
            // An 8 by 8 blank bitmap is saved as JPEG so ExifInterface can write a date-taken tag
            // into it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:01 10:00:00");
        exif.saveAttributes();
        // The PNG has no EXIF, so its only date is the file's modified time.
        File plain = GalleryTestHost.image(new File(temp.getRoot(), "Cam/b.png"), Color.RED);
        // 86,400,000 ms is 24 hours, which moves the file's modified time back one day.
        assertTrue(plain.setLastModified(System.currentTimeMillis() - 86400000L));
        GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        RecyclerView photos = main.findViewById(ResourceIds2.recycler_view);
        // Under the starting sort order the undated picture comes first.
        assertEquals(Arrays.asList(plain.getPath(), taken.getPath()), MainPickersJobsTest.timeline(photos));

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, ResourceIds2.sort_order_layout);
        // sort_third_layout is the order that the first test shows is stored as 2; after it the
        // dated photo moves first.
        answer(ResourceIds2.sort_third_layout, ResourceIds2.dialog_ok);
        GalleryTestHost.settle();
        assertEquals(Arrays.asList(taken.getPath(), plain.getPath()), MainPickersJobsTest.timeline(photos));
        // Section headers carry their day label, and the empty strings are the photo rows under
        // each header.
        assertEquals(Arrays.asList("Today", "", "Yesterday", ""), GalleryTestHost.rows(photos));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slideshowIntervalRowShowsWithAutoPlayAndIsThePreviewsIdleTimeBeforeTheSlideshow() throws Exception {
        GalleryTestHost.image(new File(temp.getRoot(), "Trip/t1.png"), Color.RED);
        GalleryTestHost.image(new File(temp.getRoot(), "Trip/t2.png"), Color.BLUE);
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Hidden while auto-play is off; tapping the auto-play row reveals it.
        assertFalse(screen.findViewById(ResourceIds2.slide_interval_layout).isShown());
        tap(screen, ResourceIds2.auto_play_slide_layout);
        assertTrue(screen.findViewById(ResourceIds2.slide_interval_layout).isShown());
        tap(screen, ResourceIds2.slide_interval_layout);
        answer(ResourceIds2.interval_8_layout, ResourceIds2.dialog_ok);

        // The device turns its screen off after a minute of no touch.
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 60000);
        // The main screen is built after the interval is stored, so it reads the 8 second pick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        // Tapping the first picture tile opens the preview, and the slideshow starts from the
        // preview.
        PreviewJobsTest.tap(PreviewJobsTest.find(main.getWindow().getDecorView(), ImageItemView.class));
        GalleryTestHost.settle();
        // The preview's root is a SlideTouchLayout, which reports whether the slideshow is
        // running.
        SlideTouchLayout slides = main.previewLayout.findViewById(R.id.fragment_media_photo_root);
        assertFalse(slides.isSlideShowing());
        // Four simulated seconds of no touch pass, after which the slideshow must be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(slides.isSlideShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hideFoldersWithoutMediaTakesEmptyFoldersOffTheAlbumsTab() throws Exception {
        GalleryTestHost.image(new File(temp.getRoot(), "Cam/a.png"), Color.RED);
        GalleryTestHost.startSynced(temp.getRoot());
        // A group is inserted straight into the database with a bucket name and no images, so it
        // is an album with no media.
        GroupEntity folder = new GroupEntity(GroupEntity.TYPE_GROUP);
        folder.setBucketName("Empty");
        AlbumDatabase.getInstance().insertGroup(folder, new GroupEntity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        ((ViewPager) main.findViewById(ResourceIds2.main_view_pager)).setCurrentItem(1, false);
        // Page 1 of the pager is the albums tab; settle lets its list load.
        GalleryTestHost.settle();
        RecyclerView albums = main.findViewById(ResourceIds2.main_album_recyclerview);
        // The row texts are passed as the failure message so a failing run shows what the list
        // held.
        assertTrue(GalleryTestHost.rows(albums).toString(), GalleryTestHost.rows(albums).contains("Empty"));

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, ResourceIds2.hide_layout);
        // Main is still alive, so this checks that its albums list drops the empty folder without
        // being rebuilt.
        GalleryTestHost.settle();
        assertFalse(GalleryTestHost.rows(albums).toString(), GalleryTestHost.rows(albums).contains("Empty"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showLocationAlbumSwitchTakesTheLocationsAlbumOffTheAlbumsTabOnClose() throws Exception {
        File photo = GalleryTestHost.image(new File(temp.getRoot(), "Trip/t1.png"), Color.RED);
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        // Giving the scanned photo a latitude and longitude is what makes the locations album
        // appear.
        ImageEntity placed = AlbumDatabase.getInstance().findImage(photo.getPath());
        placed.setLatitude(48.8584);
        placed.setLongitude(2.2945);
        AlbumDatabase.getInstance().updateImage(placed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        ((ViewPager) main.findViewById(ResourceIds2.main_view_pager)).setCurrentItem(1, false);
        GalleryTestHost.settle();
        RecyclerView albums = main.findViewById(ResourceIds2.main_album_recyclerview);
        // Album rows are matched by substring because a row's text may hold more than the album
        // name.
        String locations = app.getString(ResourceIds3.locationsAlbum);
        assertTrue(GalleryTestHost.rows(albums).toString(), GalleryTestHost.rows(albums).toString().contains(locations));

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settings.get(), ResourceIds2.location_layout);
        // The switch is tapped and the screen is then closed in full; the albums list is only
        // checked afterwards.
        settings.pause().stop().destroy();
        GalleryTestHost.settle();
        assertFalse(GalleryTestHost.rows(albums).toString(), GalleryTestHost.rows(albums).toString().contains(locations));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skipVideosInSlideshowLeavesAVideosOnlyLibraryNothingToPlay() throws Exception {
        // Two files with video names whose bytes are just their own names, so the library holds
        // only videos.
        for (String name : new String[]{"Clips/c1.mp4", "Clips/c2.mp4"}) {
            File clip = new File(temp.getRoot(), name);
            clip.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(name.getBytes());
            }
        }
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turns on the option that keeps videos out of the slideshow.
        tap(screen, ResourceIds2.slide_exclude_video_layout);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestHost.settle();
        MainPickersJobsTest.pick(main, ResourceIds3.slideshow);
        GalleryTestHost.settle();
        // With every item a video nothing is left to play, and a toast with the
        // setting_file_hide_none text says so.
        assertEquals(app.getString(R.string.setting_file_hide_none), ShadowToast.getTextOfLatestToast());
        SlideTouchLayout slides = PreviewJobsTest.find(main.getWindow().getDecorView(), SlideTouchLayout.class);
        // The slideshow view may not exist at all or may exist hidden; both count as nothing
        // playing.
        assertTrue(slides == null || !slides.isShown());
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageSwitchPutsTheAppInEnglishOnAFrenchDevice() throws Exception {
        Application app = GalleryTestHost.start(temp.getRoot());
        // What the start-up sets.
        LocaleUtils.setProvider(new AppLocaleProvider());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Before the tap the device's French qualifier rules the app's resources.
        assertEquals(Locale.FRENCH.getLanguage(), app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap(screen, ResourceIds2.stored_flag_layout);
        // Locale.ENGLISH is the language alone, with no country, so the app's locale must be
        // exactly that.
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void faqOpensFromSettingsAndARowUnfoldsItsAnswer() throws Exception {
        Application app = GalleryTestHost.start(temp.getRoot());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, ResourceIds2.faq_layout);
        // The FAQ screen is started without a result, so it is taken from the application's queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFaq.class.getName(), next.getComponent().getClassName());

        ActivityFaq faq = Robolectric.buildActivity(ActivityFaq.class, next).setup().get();
        GalleryTestHost.settle();
        RecyclerView list = faq.findViewById(ResourceIds2.faqList);
        List<String> rows = GalleryTestHost.rows(list);
        // The list must hold exactly four rows.
        assertEquals(4, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith(faq.getString(ResourceIds3.faq_missing_title)));
        // getChildAt counts laid-out children, so index 2 matches adapter position 2 only while
        // the list sits at its top, as it does after settling.
        View row = list.getChildAt(2);
        assertFalse(row.findViewById(ResourceIds2.option_expand_panel).isShown());
        // Clicking the header unfolds the panel that holds the answer.
        row.findViewById(ResourceIds2.option_header).performClick();
        assertTrue(row.findViewById(ResourceIds2.option_expand_panel).isShown());
        assertEquals(faq.getString(ResourceIds3.faq_missing_detail),
                ((TextView) row.findViewById(ResourceIds2.option_detail)).getText().toString());
    }

    @Test
    public void feedbackGoesToTheMailAppWithItsImagesAndAnEmptyOneIsRefused() throws Exception {
        Application app = GalleryTestHost.start(temp.getRoot());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, ResourceIds2.feedback_layout);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), next.getComponent().getClassName());
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
        EditText edit = feedback.findViewById(ResourceIds2.feedbackEdit);
        View submit = feedback.findViewById(ResourceIds2.feedbackSubmit);

        // Short text padded with spaces leaves submit disabled; the longer sentence set later
        // enables it.
        edit.setText("  ok  ");
        assertFalse(submit.isEnabled());

        // The add tile opens the picker; the picked image joins the message.
        RecyclerView images = feedback.findViewById(ResourceIds2.feedbackImageList);
        // Lets the image list lay out so its first child, the add tile, exists.
        GalleryTestHost.settle();
        View add = images.getChildAt(0).findViewById(ResourceIds2.image_add);
        assertTrue(add.isShown());
        add.performClick();
        // The picker is started for a result, so its intent is also the one the result is
        // delivered against.
        Intent picker = startedFor(feedback);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri shot = Uri.fromFile(GalleryTestHost.image(new File(temp.getRoot(), "shot.png"), Color.RED));
        // The picked file's URI comes back as the result data, as a content picker returns it.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(shot));

        edit.setText("The album list is empty");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent chooser = startedFor(feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // startsWith allows the app to append more after the user's text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The album list is empty"));
        // Exactly the one picked image is attached, as a single-item stream list.
        assertEquals(Collections.singletonList(shot), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void welcomeAsksForMediaThenOpensMainAndSettingsOpenThePrivacyPolicy() throws Exception {
        // This test uses the bare Robolectric application until GalleryTestHost.start runs further
        // down.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        // No all-files access: the media permissions must be asked for.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // PERMISSION_GRANTED is 0, so a new int array of zeros reports every requested permission
        // as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        // The shadow grant makes later permission checks agree with the result handed to the
        // activity.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        GalleryTestHost.settle();
        // Once the grants land, the welcome screen starts the main screen through the application
        // context.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The host is started only now, after the welcome check, so the settings screen has its
        // settings ready.
        GalleryTestHost.start(temp.getRoot());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, ResourceIds2.privacy_policy_layout);
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        // The page is the first WebView in the policy screen's view tree.
        WebView page = (WebView) find(policy.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
    }

    /** The last screen started (the newest comes first). */
    private static Intent startedFor(Activity activity) {
        // The first pop is the newest start and is kept; precondition: at least one screen was
        // started for a result, otherwise the pop gives null and this call throws.
        Intent last = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Drains the rest so that a later call gets only the screens started after this one.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the earlier ones
        }
        return last;
    }

    /**
     * Depth-first, pre-order search that counts the view itself and returns the first match of the
     * type, or null when the tree has none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
