/*
 * Checks the launcher's granted path. It grants the three media permissions, lets the shadow
 * package manager know the app's own package and registers external storage, then builds
 * WelcomeActivity. The activity must start nothing at first. After 1.5 s of main-looper time, a
 * drain of the serial background executor and one more idle of the main looper, it must have
 * started MainActivity and be finishing.
 */
package com.prisario.gallery.activity;

import org.robolectric.shadows.ShadowEnvironment;
import android.os.Environment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;

/**
 * The launcher: with the media permissions granted it waits out the splash and the start-up work,
 * then opens the main screen and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void grantedMediaOpensMainScreenAfterSplashAndStartupWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Maps the application's own uid to its package name, so a package lookup by uid inside
        // the shadow package manager finds this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Right after setup nothing has been started yet: the move to the main screen must wait
        // for the splash delay.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advances the main looper's clock by 1500 ms, so delayed posts due within that time run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued after whatever the activity put on the serial executor. The 20
        // s bound makes a stuck executor fail the test instead of hanging it.
        BackgroundExecutor.getSerialExecutor().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Runs the main-thread work that the background tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.prisario.gallery.activity.MainActivity", next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
