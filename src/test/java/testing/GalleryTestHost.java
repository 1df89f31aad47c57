package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.greenrobot.eventbus.EventBus;

import app.common.AutoLockTimer;
import app.common.GalleryConfig;
import app.common.ViewUtils;
import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import app.gallery.ViewConfig;
import com.prisario.gallery.module.preview.PreviewLayout;
import executor.BackgroundExecutor;
import gift.GiftManager;
import store.AlbumOrderStore;
import stubs.mediastore.MediaStoreStandIn;

/**
 * What a screen test needs from the host Android would be: the media store serving a folder the test makes, the
 * app's package known for its uid, external storage mounted and the media permissions granted; and ways to let the
 * program's background work run and to read what a screen shows.
 */
public final class GalleryTestHost {

    private GalleryTestHost() {
    }

    /**
     * Serves the media files under the folder as the device's media store and gives the app the host facts and
     * permissions it checks, with free space on its storage. What an earlier test of this process left in the
     * program's process-wide state (singletons, the event bus's subscribers, the last tap's time) is dropped.
     */
    public static Application start(File folder) throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(PreviewLayout.class, "lastActionTime", 0L);
        ReflectionHelpers.setStaticField(PreviewLayout.class, "lastRotateTime", 0L);
        GalleryConfig.privacyUnlocked = false;
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{AlbumDatabase.class, ImageCacheManager.class, AlbumOrderStore.class,
                ViewConfig.class, AutoLockTimer.class, GiftManager.class}) {
            resetSingleton(type);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(folder, 1000000, 500000, 500000);
        MediaStoreStandIn.setFolder(folder);
        MediaStoreStandIn mediaStore = new MediaStoreStandIn();
        mediaStore.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        mediaStore.attachInfo(app, null);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Starts as {@link #start} does and waits until the media store is in gallery.db. */
    public static Application startSynced(File folder) throws Exception {
        Application app = start(folder);
        ImageCacheManager.getInstance().reloadAll();
        awaitSync();
        return app;
    }

    public static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A small PNG of one colour, its folders made. */
    public static File image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until the work queued on the serial background executor so far (the media syncs) has run. */
    public static void awaitSync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getSerialExecutor().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Lets the program's background work and delayed main-thread messages run. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    /** The texts of each shown row of every list under the view, a row's texts joined by spaces. */
    public static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        rows(view, rows);
        return rows;
    }

    private static void rows(View view, List<String> rows) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (view instanceof RecyclerView) {
                rows.add(texts(group.getChildAt(i)));
            } else {
                rows(group.getChildAt(i), rows);
            }
        }
    }

    /** The shown texts under the view, joined by spaces. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString().trim();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
