/*
 * Builds a 4-column grid inside a SlidingSelectLayout, gives GroupImageAdapter a flat list of one
 * section title followed by its photo and video, and lays it out at 1080×1920 so every cell is
 * bound. One test reads the adapter's position helpers and each cell's private duration label. The
 * other long-presses the video cell and follows SelectionManager2 through its listener. setUp
 * rebuilds all fields before every test.
 */
package app.gallery.adapter;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import android.os.Environment;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ContextHolder;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.MediaPathUtils;
import app.gallery.SelectionManager2;
import app.gallery.widget.ImageItemView;

/**
 * The photo grid of the albums and the photos tab: one cell per item of the list under its
 * section title, the duration label on videos only, and a long press that starts selecting and
 * reports the selected item.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGridRulesTest {

    /**
     * Minimal BaseActivity whose content is an empty FrameLayout, used as the grid's host.
     */
    public static class Host extends BaseActivity {
        @Override
        protected View createContentView() {
            return new FrameLayout(this);
        }
    }

    private Host activity;
    private RecyclerView recyclerView;
    private GroupImageAdapter adapter;
    private ImageEntity photo;
    private ImageEntity video;

    /**
     * Makes an ImageEntity with only path, media type and duration set.
     */
    private static ImageEntity media(String path, int mediaType, long duration) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        image.setMediaType(mediaType);
        image.setDuration(duration);
        return image;
    }

    @Before
    public void setUp() {
        // Maps the app's uid to its own package name and adds the external storage path as an
        // external dir before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        activity = Robolectric.buildActivity(Host.class).setup().get();
        ContextHolder.getInstance().init(activity.getApplication());
        // The section entry; its images list holds the same two entities that follow it in the
        // adapter list.
        ImageGroupEntity day = new ImageGroupEntity();
        day.setTitle("Today");
        photo = media("/sdcard/DCIM/a.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
        video = media("/sdcard/DCIM/b.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 65_000);
        // Each item gets its index inside the section: photo 0, video 1.
        photo.setGroupIndex(0);
        video.setGroupIndex(1);
        day.getImages().addAll(Arrays.asList(photo, video));

        // The RecyclerView sits inside a SlidingSelectLayout, and both are handed to the adapter
        // by attachViews before setAdapter.
        SlidingSelectLayout layout = new SlidingSelectLayout(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        layout.addView(recyclerView);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(layout);
        adapter = new GroupImageAdapter(activity, null);
        adapter.attachViews(layout, recyclerView);
        recyclerView.setAdapter(adapter);
        // Adapter positions: 0 is the Today title, 1 the photo, 2 the video.
        adapter.setItems(Arrays.asList(day, photo, video));
        // Layout binds the cells that cell looks up; before any layout
        // findViewHolderForAdapterPosition returns null.
        layoutList();
    }

    private void layoutList() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
    }

    private ImageItemView cell(int position) {
        return (ImageItemView) recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads ImageItemView's private durationText field by reflection; the name must match the
     * field in that class.
     */
    private static String durationLabel(ImageItemView view) throws Exception {
        Field field = ImageItemView.class.getDeclaredField("durationText");
        field.setAccessible(true);
        return (String) field.get(view);
    }

    /**
     * Presses at (300, 300), advances the main looper past the system long-press timeout plus 100
     * ms so the pending long-press check runs, then lifts at the same point.
     */
    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 300, 0));
    }

    @Test
    public void showsEveryItemUnderItsSectionWithADurationOnVideosOnly() throws Exception {
        // Three rows: the title and the two media cells.
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.isSectionPosition(0));
        assertEquals(Arrays.asList(photo, video), adapter.getImages());
        // indexOfImage gives the adapter position, 1 for the photo, not its index 0 in getImages.
        assertEquals(1, adapter.indexOfImage(photo));

        // A photo gets an empty label; the video's 65_000 must read exactly as formatDuration
        // renders it.
        assertEquals("", durationLabel(cell(1)));
        assertEquals(MediaPathUtils.formatDuration(65_000), durationLabel(cell(2)));
    }

    @Test
    public void longPressStartsSelectingAndReportsTheItem() {
        // Counts reported through onCountChanged, in the order they arrive.
        List<Integer> counts = new ArrayList<>();
        SelectionManager2 selection = adapter.getSelectionManager();
        selection.setListener(new SelectionManager2.SelectionListener() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onSelectionModeChanged(boolean selectionMode) {
            }

            @Override
            public void onCountChanged(int count) {
                counts.add(count);
            }
        });
        assertFalse(selection.isSelectionMode());

        // Cell 2 is the video.
        longPress(cell(2));

        assertTrue(selection.isSelectionMode());
        assertEquals(1, selection.getSelected().size());
        assertSame(video, selection.getSelected().get(0));
        // Only the last reported count is checked; earlier reports are not.
        assertEquals(Integer.valueOf(1), counts.get(counts.size() - 1));
    }
}
