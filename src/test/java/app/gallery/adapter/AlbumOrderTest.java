/*
 * Builds a bare host activity, loads three albums into GroupAdapter and makes one drag through
 * onItemMove. It then polls for up to 3 s until AppSettings reports sort type 4. After that it
 * checks each album's sort value and the adapter's own album list. The adapter is given a
 * GalleryRecyclerView and a SelectionManager but only its data and drag methods are called.
 */
package app.gallery.adapter;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import android.os.Environment;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.ContextHolder;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.AppSettings;
import app.gallery.SelectionManager;

/**
 * Dragging an album on the albums tab saves the whole album order as custom order 4, with the
 * pinned/unpinned separator left out of the numbering.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumOrderTest {

    /**
     * Minimal BaseActivity whose content is an empty FrameLayout, giving the adapter a live
     * activity context.
     */
    public static class Host extends BaseActivity {
        @Override
        protected View createContentView() {
            return new FrameLayout(this);
        }
    }

    private static GroupEntity album(int id, String name, boolean pinned) {
        GroupEntity group = new GroupEntity(id, name);
        // Type 2 is used here for a pinned album and 0 for an unpinned one.
        group.setAlbumType(pinned ? 2 : 0);
        return group;
    }

    @Test
    public void draggedOrderIsSavedWithoutTheSeparator() throws Exception {
        // Maps the app's uid to its own package name in the shadow package manager and adds the
        // external storage path as an external dir, before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        // ContextHolder is set to the application before the adapter is made.
        ContextHolder.getInstance().init(activity.getApplication());
        GroupEntity pinned = album(21, "Pinned", true);
        GroupEntity first = album(22, "First", false);
        GroupEntity second = album(23, "Second", false);
        GroupAdapter adapter = new GroupAdapter(activity, null, new GalleryRecyclerView(activity), new SelectionManager());
        // Albums go in as pinned, First, Second; with the separator row this gives adapter
        // positions 0 Pinned, 1 separator, 2 First, 3 Second.
        adapter.setData(new ArrayList<>(Arrays.asList(pinned, first, second)), 0);

        // Shown as [Pinned, separator, First, Second]; Second is dragged above First.
        adapter.onItemMove(3, 2);
        // Deadline of 3000 ms: if the save never finishes, the loop ends and the asserts below
        // fail instead of the test hanging.
        long end = System.currentTimeMillis() + 3000;
        // The order is saved on a background thread, which then hands the sort type to the main thread.
        while (AppSettings.getInstance().getAlbumSortType() != 4 && System.currentTimeMillis() < end) {
            // Sleeping gives the background save time to run; idling the main looper then runs the
            // task it posted.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Sort values are read in the dragged order Pinned, Second, First; 0, 1, 2 shows the
        // separator took no number, otherwise Second would be 2 and First 3.
        List<Integer> sorts = Arrays.asList(pinned.getSort(), second.getSort(), first.getSort());
        assertEquals(Arrays.asList(0, 1, 2), sorts);
        assertEquals(4, AppSettings.getInstance().getAlbumSortType());
        // The adapter's album list is reordered the same way and holds no separator entry.
        assertEquals(Arrays.asList(pinned, second, first), adapter.getAllGroups());
    }
}
