/*
 * Drives two activities through lifecycle steps with controllers, in the order Android uses when
 * one screen opens over another and then closes, and checks what ActivityStack and AppLifecycle
 * report after each step. Both singletons are initialised with the application in setUp, and a
 * listener collects every state AppLifecycle reports.
 */
package com.lb.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ActivityStack reports the top and the number of live screens as they open and close;
 * AppLifecycle reports foreground/background changes and the screen resumed last.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {

    /**
     * Two empty activity classes, so the stack holds two distinct screen types.
     */
    public static class ScreenA extends Activity {
    }

    public static class ScreenB extends Activity {
    }

    /**
     * States heard by the listener, in order; the test expects 1 on entering the foreground and 0
     * on leaving it.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().init(app);
        AppLifecycle.getInstance().init(app);
        AppLifecycle.getInstance().addStateListener(states::add);
    }

    @Test
    public void topAndCountFollowScreensOpeningAndClosing() {
        ActivityStack stack = ActivityStack.getInstance();
        // No activity exists yet, so there is no top.
        assertNull(stack.getTopActivity());

        ActivityController<ScreenA> a = Robolectric.buildActivity(ScreenA.class).setup();
        assertSame(a.get(), stack.getTopActivity());
        assertSame(a.get(), AppLifecycle.getInstance().getCurrent());

        // B opens over A.
        a.pause();
        // Pausing A, then setting up B, then stopping A keeps one screen started throughout, so no
        // state change is reported here.
        ActivityController<ScreenB> b = Robolectric.buildActivity(ScreenB.class).setup();
        a.stop();
        assertSame(b.get(), stack.getTopActivity());
        assertEquals(2, stack.getActivityCount());
        assertSame(b.get(), AppLifecycle.getInstance().getCurrent());
        // getActivities lists screens oldest first.
        assertEquals(Arrays.asList(a.get(), b.get()), stack.getActivities());

        // B closes: A is on top again and is the current screen.
        b.pause();
        // A restarts and resumes before B is stopped and destroyed, the usual order when going
        // back.
        a.restart().resume();
        b.stop().destroy();
        assertSame(a.get(), stack.getTopActivity());
        // Destroying B removes it, leaving a count of 1.
        assertEquals(1, stack.getActivityCount());
        assertSame(a.get(), AppLifecycle.getInstance().getCurrent());

        // Only the first start and the last stop change the app state.
        assertEquals(Arrays.asList(1), states);
        // Stopping the last started screen reports 0.
        a.pause().stop();
        assertEquals(Arrays.asList(1, 0), states);
        // Once A is destroyed there is no top and no current screen.
        a.destroy();
        assertNull(stack.getTopActivity());
        assertNull(AppLifecycle.getInstance().getCurrent());
    }

    @Test
    public void finishAllFinishesEveryLiveScreen() {
        // Both screens are alive until finishAll.
        Activity a = Robolectric.buildActivity(ScreenA.class).setup().get();
        Activity b = Robolectric.buildActivity(ScreenB.class).setup().get();
        ActivityStack.getInstance().finishAll();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }

    @Test
    public void aScreenResumedAgainMovesToTheTop() {
        ActivityController<ScreenA> a = Robolectric.buildActivity(ScreenA.class).setup();
        ActivityController<ScreenB> b = Robolectric.buildActivity(ScreenB.class).setup();
        b.pause();
        // A resumes again while B is still alive, so A moves above B without a second entry: the
        // count stays 2.
        a.pause().resume();
        assertSame(a.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals(2, ActivityStack.getInstance().getActivityCount());
    }
}
