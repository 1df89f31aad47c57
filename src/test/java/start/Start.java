package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.database.ImageCacheManager;

import stubs.mediastore.MediaStoreStandIn;

/**
 * The start command (README): runs the program under Robolectric, its host, the way Android starts it. The
 * media-store stand-in serves the folder given as {@code -Dfolder=...}; then the Application named in the manifest is
 * created and the launcher activity started, and each screen the program opens after it is followed. For every
 * screen (and every page of a pager on it) it prints the title, the visible texts and the sizes of its lists, and
 * saves a PNG under target/screens/.
 * {@code -Dplace=Locality,Country} is what the device's geocoder answers for photos with a GPS position.
 * <pre>mvn -q test -Dtest=Start -Dfolder=/path/to/media -Dplace=Paris,France</pre>
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        MediaStoreStandIn.setFolder(new File(System.getProperty("folder", ".")).getAbsoluteFile());
        MediaStoreStandIn mediaStore = new MediaStoreStandIn();
        mediaStore.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);

        Application app = RuntimeEnvironment.getApplication();
        mediaStore.attachInfo(app, null);
        // As on a device, the package manager knows that this process's uid is the program's.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // and it has its shared external storage.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // The person starting the program allows the media permissions it asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's geocoder: -Dplace=Locality,Country names the place of each photo with a GPS position.
        String[] place = System.getProperty("place", "").split(",");
        if (place.length == 2) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(place[0].trim());
            address.setCountryName(place[1].trim());
            address.setAddressLine(0, place[0].trim() + ", " + place[1].trim());
            shadowOf((Geocoder) ReflectionHelpers.getField(ImageCacheManager.getInstance(), "geocoder"))
                    .setFromLocation(Collections.singletonList(address));
        }
        screens.mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("opens " + intent);
                intent = null;
            }
        }
    }

    /** Lets the program's background work and delayed messages run, as a few seconds on a device would. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<View> pagers = new ArrayList<>();
        find(root, pagers);
        if (pagers.isEmpty()) {
            print(activity, root, "");
            return;
        }
        View pager = pagers.get(0);
        int pages = pager instanceof ViewPager ? ((ViewPager) pager).getAdapter().getCount()
                : ((ViewPager2) pager).getAdapter().getItemCount();
        for (int page = 0; page < pages; page++) {
            if (pager instanceof ViewPager) {
                ((ViewPager) pager).setCurrentItem(page, false);
            } else {
                ((ViewPager2) pager).setCurrentItem(page, false);
            }
            settle();
            print(activity, root, " page " + (page + 1) + "/" + pages);
        }
    }

    private void print(Activity activity, View root, String page) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + page + ": " + activity.getTitle());
        texts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void find(View view, List<View> pagers) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null
                || view instanceof ViewPager2 && ((ViewPager2) view).getAdapter() != null) {
            pagers.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), pagers);
            }
        }
    }

    private static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + "list: " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
