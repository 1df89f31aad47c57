package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import app.resources.ResourceIds2;
import com.prisario.gallery.view.viewpager.MyViewPager;
import stubs.mediastore.MediaStoreStandIn;

/**
 * The start as the launcher runs it: the splash leads to the main screen, whose albums tab lists the folders of the
 * media store with how many images each holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartToMainTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void launcherOpensMainScreenListingTheFoldersWithTheirCounts() throws Exception {
        File root = temp.getRoot();
        image(new File(root, "Beach/b1.png"), Color.BLUE);
        image(new File(root, "Beach/b2.png"), Color.YELLOW);
        image(new File(root, "Pets/p1.png"), Color.RED);
        MediaStoreStandIn.setFolder(root);
        MediaStoreStandIn mediaStore = new MediaStoreStandIn();
        mediaStore.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);

        Application app = RuntimeEnvironment.getApplication();
        mediaStore.attachInfo(app, null);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        pager.setCurrentItem(1, false);
        settle();
        List<String> rows = new ArrayList<>();
        rows(pager, rows);
        assertTrue(rows.toString(), rows.contains("Beach 2 items"));
        assertTrue(rows.toString(), rows.contains("Pets 1 items"));
    }

    private static void image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the program's background work and delayed messages run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    /** The texts of each shown row of every list under the view, a row's texts joined by spaces. */
    private static void rows(View view, List<String> rows) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (view instanceof RecyclerView) {
                StringBuilder row = new StringBuilder();
                texts(group.getChildAt(i), row);
                rows.add(row.toString().trim());
            } else {
                rows(group.getChildAt(i), rows);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.isShown()) {
            row.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
