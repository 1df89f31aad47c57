/*
 * Drives the app's cold start end to end under Robolectric with native graphics. Images are
 * written into a temporary root and the host starts on that root. The launcher intent is checked
 * to open WelcomeActivity, whose next started intent must target MainActivity. MainActivity is
 * then built from that intent and moved to its second page, where the listed rows must show each
 * folder with its image count.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.rows;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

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

import app.resources.ResourceIds2;
import com.prisario.gallery.view.viewpager.MyViewPager;
import testing.GalleryTestHost;

/**
 * The start as the launcher runs it: the splash leads to the main screen, whose albums tab lists the folders of the
 * media store with how many images each holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartToMainTest {
    /**
     * Gives each run a fresh root, so folders from earlier runs never add to the counts.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void launcherOpensMainScreenListingTheFoldersWithTheirCounts() throws Exception {
        // Two images under Beach and one under Pets, which gives the expected rows "Beach 2 items"
        // and "Pets 1 items".
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        image(new File(root, "Beach/b2.png"), Color.YELLOW);
        image(new File(root, "Pets/p1.png"), Color.RED);
        Application app = GalleryTestHost.start(root);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        settle();
        // Robolectric only records the activity the splash starts, so the test reads that intent
        // and builds MainActivity from it by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        // Page index 1 is the tab whose rows are read as folder rows; settle lets its list load
        // and bind before reading.
        pager.setCurrentItem(1, false);
        settle();
        List<String> rows = rows(pager);
        // Passing all rows as the message shows the whole list when a folder is missing.
        assertTrue(rows.toString(), rows.contains("Beach 2 items"));
        assertTrue(rows.toString(), rows.contains("Pets 1 items"));
    }
}
