package com.prisario.adv.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * With no ad loaded (the ad stand-in loads none), the app-open waiting page stays up for its timeout,
 * ignores back, and then closes by itself, so the app goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenLoadingTest {

    public static class WaitingPage extends BaseAppOpenLoadingActivity {
        @Override
        protected int getContentLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }

        @Override
        protected long getAdTimeoutMillis() {
            return 3500;
        }
    }

    @Test
    public void pageClosesAfterItsTimeoutWhenNoAdComes() {
        ActivityController<WaitingPage> controller = Robolectric.buildActivity(WaitingPage.class).setup();
        WaitingPage page = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        // 3500 ms gives 3 ticks of 1 s: the page closes on the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.isFinishing());
    }
}
