/*
 * Sets two gifts on the server side, builds GiftActivity and checks its list adapter and the gift
 * count. It then clicks the second row and checks the gift's clicked flag, the count, the click
 * the server received and the store intent.
 */
package com.prisario.appwall.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.ContextHolder;
import com.prisario.appwall.GiftEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.resources.ResourceIds2;
import gift.GiftManager;
import stubs.appwall.GiftServerStandIn;

/**
 * The app wall lists the gifts the gift server gives; a tap marks the gift, reports it to the server,
 * lowers the gift count and opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {

    @Test
    public void wallShowsServerListAndTapOpensStorePage() {
        // ContextHolder gets the application before anything reaches the gift manager.
        ContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Set before the gift manager is first used: it fetches the list then.
        GiftServerStandIn.setGifts(Arrays.asList(
                new GiftEntity("com.example.camera", "camera", "Camera Pro", "Takes photos", null, true, false),
                new GiftEntity("com.example.music", "music", "Music Box", "Plays songs", null, false, true)));

        GiftActivity page = Robolectric.buildActivity(GiftActivity.class).setup().get();
        ListView list = page.findViewById(ResourceIds2.gift_list);
        // One row per gift.
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 straight from the adapter, with no recycled view, to read its title.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Music Box", ((TextView) row.findViewById(ResourceIds2.giftTitle)).getText().toString());
        // Both gifts count before any is clicked.
        assertEquals(2, GiftManager.getInstance().getGiftCount());

        // Position 1 with id 1 selects the Music Box entry.
        list.performItemClick(row, 1, 1);

        assertTrue(GiftManager.getInstance().getGiftListStore().getGiftList().get(1).isClicked());
        // The count drops from 2 to 1.
        assertEquals(1, GiftManager.getInstance().getGiftCount());
        assertEquals(Collections.singletonList("com.example.music"), GiftServerStandIn.getReportedClicks());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store URI carries the clicked gift's package name.
        assertEquals("market://details?id=com.example.music", store.getDataString());
    }
}
