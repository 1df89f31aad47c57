/*
 * Robolectric tests of when the process start-up work runs. CountingApplication counts its
 * BApplication.initialize calls and CountingActivity counts its onInitApplication and initView
 * calls; ClosingActivity ends creation early from handleIntent. The two static counters are shared
 * by every instance, so calls made from objects that Robolectric builds still reach the test. They
 * are not cleared between tests, so each test that reads one sets it to 0 first.
 */
package com.prisario.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.ActivityStack;
import com.lb.library.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up work of the process runs once: from the Application when it is a BApplication,
 * otherwise from the first screen, never from both and never again from later screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BApplicationInitTest {

    /**
     * Static, so calls from any instance are counted, including the application and screens that
     * Robolectric creates. They keep their values across tests, which is why the tests reset them.
     */
    static int appInitCount;
    static int activityInitCount;

    public static class CountingApplication extends BApplication {
        /**
         * A per-instance count, read from the one application object after its second onCreate.
         */
        int initCount;

        @Override
        public void initialize(Application application) {
            super.initialize(application);
            // It counts only after super.initialize returns, so a count of 1 means the base
            // start-up also ran to the end.
            initCount++;
            appInitCount++;
        }
    }

    public static class CountingActivity extends BActivity {
        int initViewCalls;

        @Override
        public void onInitApplication(Application app) {
            super.onInitApplication(app);
            activityInitCount++;
        }

        @Override
        protected boolean onPreCreate(Bundle savedInstanceState) {
            // It sets an AppCompat theme before any content is built. Returning false lets
            // creation go on, as the second test shows when the content is built.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            return false;
        }

        @Override
        protected int getLayoutId() {
            // The layout id is 0, so the content comes from createContentView. The second test
            // checks that this view is the one placed under android.R.id.content.
            return 0;
        }

        @Override
        protected View createContentView() {
            return new FrameLayout(this);
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
            initViewCalls++;
        }
    }

    public static class ClosingActivity extends CountingActivity {
        @Override
        protected boolean handleIntent(Bundle savedInstanceState) {
            // It finishes and returns true. The third test expects that no root view is built and
            // initView is never called in this case.
            finish();
            return true;
        }
    }

    @Test
    @Config(application = CountingApplication.class)
    public void applicationRunsInitializeOnceAndScreensDoNotRepeatIt() {
        // appInitCount is not reset here, because this test reads the application's own initCount
        // instead.
        activityInitCount = 0;
        CountingApplication app = (CountingApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, app.initCount);
        assertSame(app, ContextHolder.getInstance().getContext());

        // A second onCreate of the same application must not run the work again.
        app.onCreate();
        Robolectric.buildActivity(CountingActivity.class).setup();
        Robolectric.buildActivity(CountingActivity.class).setup();
        assertEquals(1, app.initCount);
        // This is 0 because the application is a BApplication, so neither screen runs the start-up
        // work again.
        assertEquals(0, activityInitCount);
        // The trackers were registered by the application's start-up.
        assertEquals(2, ActivityStack.getInstance().getActivityCount());
    }

    @Test
    @Config(application = Application.class)
    public void firstScreenRunsInitWhenApplicationIsNotBApplication() {
        // Both counters are reset, because this test reads both of them.
        appInitCount = 0;
        activityInitCount = 0;
        CountingActivity first = Robolectric.buildActivity(CountingActivity.class).setup().get();
        Robolectric.buildActivity(CountingActivity.class).setup();
        // Two screens were built, but the work ran once, from the first screen only.
        assertEquals(1, activityInitCount);
        assertEquals(0, appInitCount);
        assertSame(RuntimeEnvironment.getApplication(), ContextHolder.getInstance().getContext());
        // The screen built its content and ran its view set-up once.
        assertEquals(1, first.initViewCalls);
        assertSame(first.rootView, ((android.view.ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(2, ActivityStack.getInstance().getActivityCount());
    }

    @Test
    public void handleIntentReturningTrueBuildsNoContent() {
        // Only create() is called. The closing screen finishes there, so there is no later
        // lifecycle step to drive.
        ClosingActivity activity = Robolectric.buildActivity(ClosingActivity.class).create().get();
        assertEquals(null, activity.rootView);
        assertEquals(0, activity.initViewCalls);
    }
}
