/*
 * Runs the editor's shop against a ShopServer that serves files from a temporary folder. setUp
 * writes the group-list JSON and three resource files, starts the server, and points UrlHelper and
 * ResourcePaths at it and at a fresh local folder. One test waits for the background shop page to
 * load its two groups, then draws the ShopActivity tab strip and compares one pixel with the theme
 * accent. The other drives a group download through the ShopDetailsActivity button with a
 * server-side cut in the second file, retries it, and checks the Range request, the bytes and the
 * progress sequence. waitFor polls the background work and runs the main looper while it waits.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.RuntimeEnvironment;

import com.lb.library.ContextHolder;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.network.UrlHelper;
import app.resources.ResourceIds2;
import download.ResourcePaths;
import shop.BackgroundShopFragment;
import stubs.shop.ShopServer;
import task.TaskListener;
import task.TaskManager;

/**
 * The editor's shop against the local resource server: the group list, and a group download with
 * progress that resumes after a dropped connection and then shows as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDownloadTest {
    /**
     * Two groups, summer with two files and winter with one; each url is relative to the server
     * root and matches a path that setUp writes.
     */
    private static final String LIST = "{\"groupList\":["
            + "{\"group_name\":\"summer\",\"preview_bg_url\":\"res/summer/a.png\",\"light\":0,\"previewRatio\":0,"
            + "\"dataList\":[{\"url\":\"res/summer/a.png\"},{\"url\":\"res/summer/b.png\"}]},"
            + "{\"group_name\":\"winter\",\"preview_bg_url\":\"res/winter/c.png\",\"light\":1,\"previewRatio\":0,"
            + "\"dataList\":[{\"url\":\"res/winter/c.png\"}]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ShopServer server;
    private File served;
    private byte[] a;
    private byte[] b;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(app);
        served = folder.newFolder("served");
        // The fixed seed gives the same file bytes on every run, so a failure repeats. Sizes of
        // 20000 and 50000 bytes put the 12000 byte cut inside b.
        Random random = new Random(7);
        a = new byte[20000];
        b = new byte[50000];
        random.nextBytes(a);
        random.nextBytes(b);
        // Served as the group list; the summer and winter groups checked later come from it.
        write("galleryprivate/bg_editor.json", LIST.getBytes("UTF-8"));
        write("res/summer/a.png", a);
        write("res/summer/b.png", b);
        write("res/winter/c.png", new byte[100]);
        // Port 0 asks for any free port, so the base URL is read back from the server rather than
        // built by hand.
        server = new ShopServer(served, 0);
        // Set before ResourcePaths.baseUrl is read, so download URLs point at the test server.
        System.setProperty(UrlHelper.SERVER_SETTING, server.getBaseUrl());
        ResourcePaths.baseUrl = UrlHelper.getBaseUrl(false);
        // A fresh folder per test, so no file downloaded in one test makes the other see a group
        // as already downloaded.
        ResourcePaths.localDir = folder.newFolder("resource").getAbsolutePath();
    }

    /**
     * Undoes the global state (the task manager, the running server and the system property) so
     * the next test starts from nothing.
     */
    @After
    public void tearDown() throws Exception {
        TaskManager.release();
        server.stop();
        System.clearProperty(UrlHelper.SERVER_SETTING);
    }

    private void write(String path, byte[] data) throws Exception {
        File file = new File(served, path);
        // Creates nested folders such as res/summer before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds. Each round runs pending main-looper work, so callbacks
        // posted from download threads reach the views, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of hanging the build.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Native graphics mode makes drawing into the bitmap produce real pixels for the colour check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopListsTheServersGroups() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackgroundShopFragment page = new BackgroundShopFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Groups keep the JSON order: summer first, winter second.
        waitFor(() -> page.getGroups().size() == 2);
        assertEquals("summer", page.getGroups().get(0).getGroup_name());
        assertEquals(2, page.getGroups().get(0).getDataList().size());
        assertEquals("winter", page.getGroups().get(1).getGroup_name());

        // The shop's tab strip marks the chosen tab in the theme's accent colour.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = shop.findViewById(ResourceIds2.tab_layout);
        Bitmap strip = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(strip));
        TypedValue accent = new TypedValue();
        shop.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
        // Samples the strip's bottom row at the horizontal centre of the selected-tab indicator.
        int barMiddle = tabs.getTabSelectedIndicator().getBounds().centerX();
        // Comparing hex strings shows both colours readably if the assertion fails.
        assertEquals(Integer.toHexString(accent.data), Integer.toHexString(strip.getPixel(barMiddle, strip.getHeight() - 1)));
    }

    @Test
    public void groupDownloadResumesAfterInterruptionAndShowsDownloaded() throws Exception {
        // A copy-on-write list, because download threads add progress while the test thread reads
        // it.
        List<long[]> progress = new CopyOnWriteArrayList<>();
        TaskManager.addListener(new TaskListener() {
            @Override
            public void onFinish(String taskKey) {
            }

            @Override
            public void onProgress(String taskKey, long done, long total) {
                progress.add(new long[]{done, total});
            }

            @Override
            public void onStatusChanged(String taskKey, int status) {
            }
        });
        // The same summer group as in LIST, built directly and handed to the activity through the
        // intent extras.
        ResourceBean.GroupBean summer = new ResourceBean.GroupBean("summer", "res/summer/a.png", null, 0, 0f,
                java.util.Arrays.asList(new ResourceBean.GroupBean.DataListBean("res/summer/a.png"),
                        new ResourceBean.GroupBean.DataListBean("res/summer/b.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                .putExtra("key_resource_type", 0).putExtra("key_group_bean", summer);
        // Downloaded files for this group land in <localDir>/Background/summer and are named after
        // the last part of each url, for example a.png.
        File groupDir = new File(ResourcePaths.localDir, "Background/summer");

        // The connection drops after 12000 bytes of the second file: the download fails and can
        // be tried again.
        server.interruptNext("res/summer/b.png", 12000);
        // The cut is armed before the activity starts, so the first download runs into it.
        ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
        ButtonProgressView button = details.findViewById(ResourceIds2.action_button);
        // Button state 0 shows "not downloaded" before the download and again after a failure; 2
        // shows a complete group.
        assertEquals(0, button.getState());
        button.performClick();
        // The first click fails and the state returns to 0. a.png is complete and stays; b.png
        // exists only as a .tmp file holding 12000 bytes.
        waitFor(() -> button.getState() == 0);
        assertArrayEquals(a, Files.readAllBytes(new File(groupDir, "a.png").toPath()));
        assertFalse(new File(groupDir, "b.png").exists());
        assertEquals(12000, new File(groupDir, "b.png.tmp").length());

        // Tried again, it asks only for the rest of the file and completes.
        progress.clear();
        // Progress from the failed attempt was cleared, so only the retry's values are checked for
        // order.
        button.performClick();
        waitFor(() -> button.getState() == 2);
        String lastRange = null;
        // Only requests for b.png that carry a Range header are considered, and the last one wins.
        for (ShopServer.Hit hit : server.getHits()) {
            if (hit.path.equals("res/summer/b.png") && hit.range != null) {
                lastRange = hit.range;
            }
        }
        // 12000 matches the .tmp length above: the retry asks from the first missing byte to the
        // end of the file.
        assertEquals("bytes=12000-", lastRange);
        assertArrayEquals(b, Files.readAllBytes(new File(groupDir, "b.png").toPath()));
        assertFalse(new File(groupDir, "b.png.tmp").exists());
        // Done counts must never fall; starting at -1 lets a first value of 0 pass.
        long previous = -1;
        for (long[] p : progress) {
            assertTrue("progress goes forward", p[0] >= previous);
            previous = p[0];
        }
        long[] end = progress.get(progress.size() - 1);
        // The last report shows the work finished: done equals total.
        assertEquals(end[1], end[0]);

        // Opened again later, the group shows as downloaded.
        ActivityController<ShopDetailsActivity> again = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup();
        ButtonProgressView reopened = again.get().findViewById(ResourceIds2.action_button);
        assertEquals(2, reopened.getState());
    }
}
