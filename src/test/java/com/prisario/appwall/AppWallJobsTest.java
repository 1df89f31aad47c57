/*
 * Starts the gallery app on a temporary media folder holding one picture, sets the gift list the
 * server returns, and walks the app-wall entry points. These are the collage menu banner, the
 * promoted-app page and its download button, a page opened through GiftDisplayActivity.launch with
 * a listener, and the settings gift row. Each step reads the intent the application was last asked
 * to start, through its shadow. The gift manager singleton is reset after the test.
 */
package com.prisario.appwall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.image;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.resources.ResourceIds2;
import app.dialog.CollageMenuDialog;
import com.prisario.adv.listener.GiftDisplayListener;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SettingActivity;
import gift.GiftManager;
import stubs.appwall.GiftServerStandIn;
import testing.GalleryTestHost;

/**
 * Where the program offers the app wall: the collage menu's banner shows the promoted app's page,
 * whose download button opens its store page; the settings' gift row opens the wall.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWallJobsTest {
    /**
     * Root folder for the picture; it is deleted after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void forgetTheGiftList() throws Exception {
        // The gift manager fetches the list once per process; the next test sets its own.
        GalleryTestHost.resetSingleton(GiftManager.class);
    }

    @Test
    public void moreAppsShowsThePromotedAppAndSettingsOpenTheWall() throws Exception {
        GiftEntity music = new GiftEntity("com.example.music", "music", "Music Box", "Plays songs", null, false, true);
        // The list is set before the app starts so the first fetch sees it: the maker entry first,
        // music second.
        GiftServerStandIn.setGifts(Arrays.asList(
                new GiftEntity("com.example.maker", "maker", "veditorMaker", "Makes videos", null, true, false), music));
        // Writes one blue PNG into a Beach folder under the temporary root.
        image(new File(temp.getRoot(), "Beach/b1.png"), Color.BLUE);
        // The returned application is the one whose started intents are read below.
        Application app = GalleryTestHost.startSynced(temp.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle runs pending work before the collage menu is opened.
        settle();

        // The collage menu's banner promotes the video maker of the gift list.
        CollageMenuDialog collage = new CollageMenuDialog(main);
        collage.show();
        // Clicking the banner starts GiftDisplayActivity with an intent that carries the chosen
        // gift.
        collage.findViewById(ResourceIds2.collage_banner).performClick();
        settle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(GiftDisplayActivity.class.getName(), page.getComponent().getClassName());

        // The page is built from that same intent, so it shows the entry the banner chose.
        Activity display = Robolectric.buildActivity(GiftDisplayActivity.class, page).setup().get();
        assertEquals("veditorMaker", ((TextView) display.findViewById(ResourceIds2.gift_name)).getText().toString());
        display.findViewById(ResourceIds2.gift_download).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The download button opens the store URI built from the maker's package name.
        assertEquals("market://details?id=com.example.maker", store.getDataString());

        // A page rebuilt for a new configuration is still open: its listener hears only the real close.
        List<String> heard = new ArrayList<>();
        GiftDisplayActivity.launch(app, music, new ArrayList<>(), new GiftDisplayListener() {
            public void onDisplayShown() { heard.add("shown"); }
            public void onDisplayClosed() { heard.add("closed"); }
            public void onDisplayFailed(String reason) { heard.add(reason); }
        });
        ActivityController<GiftDisplayActivity> shown = Robolectric.buildActivity(GiftDisplayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the page: the rebuilt page reports shown again and that
        // destroy reports nothing, so only finish adds closed.
        shown.recreate();
        shown.get().finish();
        assertEquals(Arrays.asList("shown", "shown", "closed"), heard);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The gift row starts the wall activity.
        settings.findViewById(ResourceIds2.gift_layout).performClick();
        assertEquals(GiftActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
