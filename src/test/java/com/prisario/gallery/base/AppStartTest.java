package com.prisario.gallery.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import app.gallery.GridSettings;
import app.gallery.ui.AppLocaleProvider;
import executor.BackgroundExecutor;
import locale.LocaleUtils;
import skin.GalleryThemeProvider;
import stubs.mediastore.MediaStoreStandIn;
import theme.ThemeManager;

/**
 * The program's start as Android does it: the Application named in the manifest runs the gallery's
 * start-up once per process, which reads the settings into GalleryConfig, applies the saved theme
 * and, the first time a screen comes to the front, syncs the device's media into gallery.db.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void applicationStartsGalleryOnceAndSyncsMediaOnFirstForeground() throws Exception {
        // Values no setting gives, so the start must overwrite them; the singletons an earlier test
        // of this process may have filled are dropped (the media ones once this application holds
        // the context).
        GalleryConfig.slideTimeSeconds = -1;
        GalleryConfig.autoSlideDelaySeconds = -1;
        GalleryConfig.trashKeepDays = -1;
        GalleryConfig.showSdLogo = false;
        resetSingleton(ThemeManager.class);
        resetSingleton(GridSettings.class);
        LocaleUtils.setProvider(null);

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        AppSettings settings = AppSettings.getInstance();
        assertEquals(Integer.parseInt(settings.getSlideTime()), GalleryConfig.slideTimeSeconds);
        assertEquals(Integer.parseInt(settings.getAutoSlideTime()), GalleryConfig.autoSlideDelaySeconds);
        assertEquals(settings.getTrashTime(), GalleryConfig.trashKeepDays);
        assertEquals(settings.isShowSdLogo(), GalleryConfig.showSdLogo);
        assertEquals(Math.min(settings.getColumnsSize(), 5), GridSettings.getInstance().getColumnCount());
        ThemeManager themes = ThemeManager.getInstance();
        assertTrue(themes.getThemeSet() instanceof GalleryThemeProvider);
        assertSame(themes.getThemeSet().getSavedTheme(), themes.getTheme());
        assertTrue(LocaleUtils.getProvider() instanceof AppLocaleProvider);

        // A second onCreate of the process does not run the start-up again.
        int columns = GalleryConfig.slideTimeSeconds;
        settings.setSlideTime(columns + 4);
        app.onCreate();
        assertEquals(columns, GalleryConfig.slideTimeSeconds);

        resetSingleton(AlbumDatabase.class);
        resetSingleton(ImageCacheManager.class);
        File album = tmp.newFolder("Camera");
        File photo = new File(album, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        MediaStoreStandIn.setFolder(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        assertFalse(ImageCacheManager.getInstance().isLoaded());

        // The first screen in the front starts the full media sync.
        Robolectric.buildActivity(Activity.class).setup();
        CountDownLatch synced = new CountDownLatch(1);
        BackgroundExecutor.getSerialExecutor().execute(synced::countDown);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
        assertTrue(ImageCacheManager.getInstance().isLoaded());
        boolean found = false;
        for (ImageEntity image : AlbumDatabase.getInstance().getAllImages()) {
            found |= photo.getAbsolutePath().equals(image.getPath());
        }
        assertTrue(found);
    }
}
