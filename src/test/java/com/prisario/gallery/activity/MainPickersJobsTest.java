/*
 * Robolectric tests that drive the main screen through its toolbar menu and then check the views
 * and settings that result. openMain builds MainActivity and jumps the pager to a tab. pick opens
 * the overflow popup, clicks the row whose text matches a string resource, then clicks the given
 * ids in the dialog that appears. shownSpan reads the column count of the grid on the visible
 * page. The restart test stores choices, overwrites the static GalleryConfig fields and the
 * GridSettings singleton, reruns the application's initialize, and expects every choice back.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.gallery.GridSettings;
import app.gallery.adapter.GroupImageAdapter;
import app.gallery.ui.GalleryApplication;
import app.resources.ResourceIds2;
import gift.GiftManager;
import app.resources.ResourceIds3;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import testing.GalleryTestHost;

/**
 * The main screen's menu pickers (photo columns, reading order, date view; album list or grid) keep
 * their choice over a restart of the app; and the screens follow the app's language.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPickersJobsTest {
    /**
     * Each test gets a fresh root folder for its fake photo folders, and the rule deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void forgetTheGiftList() throws Exception {
        // The screens' gift badge made the gift manager fetch the list, once per process; the next
        // test sets its own.
        GalleryTestHost.resetSingleton(GiftManager.class);
        // bottomToTop is a static field that the view-mode and restart tests change, so it is set
        // back to false here; otherwise a later test in the same process would inherit that order.
        GalleryConfig.bottomToTop = false;
    }

    private MainActivity openMain(int tab) throws Exception {
        // setup() moves the activity through create, start and resume before the pager is looked
        // up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        // Passing false jumps to the page without animation, so after settling, the pager's scroll
        // position matches the chosen page's left edge, which shownSpan compares.
        pager.setCurrentItem(tab, false);
        settle();
        return main;
    }

    /** Opens the toolbar menu, taps the entry with the title and answers the dialog it shows. */
    static void pick(MainActivity main, int title, int... answers) {
        // Advances the main looper by 600 ms so any delayed work already posted runs before the
        // menu button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.findViewById(ResourceIds2.main_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The row is matched by its shown text, so title must be a string resource id; the
        // assertion message is that text, which names the entry that was not found.
        View row = find(menu.getContentView(), main.getString(title));
        assertNotNull(main.getString(title), row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Entries given no answers are expected to act directly, as settings, slideshow and edit
        // do, so no dialog is looked at.
        if (answers.length == 0) {
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : answers) {
            // Answers are clicked in the order given: for example, count_five_item then dialog_ok
            // first selects the option and then confirms it.
            dialog.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the last answer the dialog must have closed.
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth first and returns the first TextView whose text equals text exactly;
     * contentEquals also accepts styled CharSequence text. Returns null when nothing matches.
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

    private static GridLayoutManager grid(View view) {
        // Only shown lists with a GridLayoutManager count, so a page holding a hidden grid and a
        // visible one yields the visible one; otherwise the first match in depth-first order wins.
        if (view instanceof RecyclerView && view.isShown()
                && ((RecyclerView) view).getLayoutManager() instanceof GridLayoutManager) {
            return (GridLayoutManager) ((RecyclerView) view).getLayoutManager();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridLayoutManager found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The column count of the list on the page the main screen shows. */
    private static int shownSpan(MainActivity main) {
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, and the shown page is the one whose left edge equals the
            // pager's scrollX. For example, tab 1 on a pager of width w has left w, and the
            // pager's scrollX is w.
            if (page.getLeft() == pager.getScrollX() && grid(page) != null) {
                return grid(page).getSpanCount();
            }
        }
        // Fails the test when no page lines up with the scroll position or the aligned page has no
        // visible grid.
        throw new AssertionError("no list shown");
    }

    @Test
    public void columnsOrderAndListChoicesOfTheMenusSurviveARestart() throws Exception {
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        Application app = GalleryTestHost.startSynced(root);

        MainActivity main = openMain(0);
        pick(main, ResourceIds3.grid_columns, ResourceIds2.count_five_item, ResourceIds2.dialog_ok);
        assertEquals(5, shownSpan(main));
        pick(main, ResourceIds3.view_mode, ResourceIds2.toggle_off_item, ResourceIds2.dialog_ok);
        // The flag is read after the toggle instead of being compared with a fixed value; the
        // restart check compares against this captured value.
        boolean bottomToTop = GalleryConfig.bottomToTop;
        pick(main, ResourceIds3.group_option, ResourceIds2.view_type_second, ResourceIds2.dialog_ok);
        assertEquals(GalleryConfig.DATE_VIEW_EVERY_DAY, GalleryConfig.dateViewType);

        main = openMain(1);
        pick(main, ResourceIds3.action_list_order, ResourceIds2.sort_ascending_item, ResourceIds2.dialog_ok);
        // After this choice the albums page shows a single column, and the restart expects that
        // same single column back.
        assertEquals(1, shownSpan(main));

        // The app starts again.
        GalleryConfig.bottomToTop = !bottomToTop;
        GalleryConfig.dateViewType = 0;
        GalleryTestHost.resetSingleton(GridSettings.class);
        new GalleryApplication().initialize(app);

        assertEquals(GalleryConfig.DATE_VIEW_EVERY_DAY, GalleryConfig.dateViewType);
        assertEquals(1, shownSpan(openMain(1)));
        assertEquals(bottomToTop, GalleryConfig.bottomToTop);
        main = openMain(0);
        assertEquals(5, shownSpan(main));
        assertTrue(AppSettings.getInstance().isViewAsList());

        // The photos menu's settings entry opens the settings screen.
        pick(main, ResourceIds3.settings);
        // The started-activity queue is not cleared in this test, so the settings intent must be
        // the first one recorded since the test began.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlbumsMenusLastEntryOpensTheSettings() throws Exception {
        image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = openMain(1);
        // Clears earlier starts so that only the intent sent by the menu entry is checked.
        shadowOf(app).clearNextStartedActivities();
        pick(main, ResourceIds3.settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlbumsMenusMoreAppsEntryOpensTheStorePageOfThePromotedApp() throws Exception {
        image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = openMain(1);
        shadowOf(app).clearNextStartedActivities();
        pick(main, ResourceIds3.menu_more_apps);
        assertEquals("market://details?id=photo.video.maker.music.slideshow",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** The paths of the photo timeline's items, top to bottom. */
    static List<String> timeline(RecyclerView photos) {
        List<String> paths = new ArrayList<>();
        // Assumes the adapter is a GroupImageAdapter holding ImageEntity items; the list keeps the
        // adapter's order.
        for (Object item : ((GroupImageAdapter) photos.getAdapter()).getImages()) {
            paths.add(((ImageEntity) item).getPath());
        }
        return paths;
    }

    @Test
    public void viewModeBottomToTopPutsTheNewestPhotoAtTheBottomOfTheTimeline() throws Exception {
        long now = System.currentTimeMillis();
        File old = image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        File mid = image(new File(temp.getRoot(), "Pets/p1.png"), Color.RED);
        File fresh = image(new File(temp.getRoot(), "Beach/b2.png"), Color.GREEN);
        // Backdates the files: old to 3 days (259,200,000 ms) and mid to 1 day, while fresh keeps
        // its creation time. setLastModified returns false on failure, which the assertion
        // catches.
        assertTrue(old.setLastModified(now - 3 * 86400000L) && mid.setLastModified(now - 86400000L));
        GalleryTestHost.startSynced(temp.getRoot());

        MainActivity main = openMain(0);
        RecyclerView photos = main.findViewById(ResourceIds2.recycler_view);
        // By default the newest photo comes first.
        assertEquals(Arrays.asList(fresh.getPath(), mid.getPath(), old.getPath()), timeline(photos));
        pick(main, ResourceIds3.view_mode, ResourceIds2.toggle_off_item, ResourceIds2.dialog_ok);
        settle();
        assertEquals(Arrays.asList(old.getPath(), mid.getPath(), fresh.getPath()), timeline(photos));
    }

    @Test
    public void thePhotosMenusSlideshowEntryStartsTheSlideshow() throws Exception {
        image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        image(new File(temp.getRoot(), "Beach/b2.png"), Color.RED);
        GalleryTestHost.startSynced(temp.getRoot());

        MainActivity main = openMain(0);
        pick(main, ResourceIds3.slideshow);
        settle();
        // Searches the whole window for the slideshow view by its class.
        SlideTouchLayout slides = PreviewJobsTest.find(main.getWindow().getDecorView(), SlideTouchLayout.class);
        assertNotNull(slides);
        assertTrue(slides.isSlideShowing());
    }

    @Test
    @Config(qualifiers = "fr")
    public void theScreensFollowTheAppLanguage() throws Exception {
        image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        GalleryTestHost.startSynced(temp.getRoot());

        MainActivity main = openMain(0);
        // The "fr" qualifier sets the resource configuration, so the activity's first locale must
        // have language "fr".
        assertEquals(Locale.FRENCH.getLanguage(),
                main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // French takes the text buttons of the selection bar instead of the icons.
        pick(main, ResourceIds3.edit);
        View bar = main.getWindow().getDecorView();
        // Searches from the decor view so the selection bar is found wherever it sits in the
        // window.
        assertEquals(View.VISIBLE, find(bar, ResourceIds2.delete_text).getVisibility());
        assertEquals(View.GONE, find(bar, ResourceIds2.delete_icon).getVisibility());
    }

    /**
     * Overload of find that looks a view up by id and fails the test when the id is absent.
     */
    private static View find(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
