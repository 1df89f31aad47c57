/*
 * Drives SlideController over a SlideTouchLayout inside a Robolectric activity and moves time
 * forward on the paused main looper to see when it steps from one entity to the next. Settings
 * singletons supply the duration in seconds, loop or once mode, and whether videos are skipped,
 * and each test sets them before setData and start. A down event dispatched to the layout reaches
 * the controller's stop through the listener wired in setUp. stoppedAt collects each entity the
 * controller hands back when it stops.
 */
package slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.slideshow.SlideshowSettings;

/**
 * The preview's slideshow: it moves on after the duration chosen in the settings, follows the
 * chosen order, and a touch stops it and hands the last shown entity back to the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideControllerTest {

    private Activity activity;
    private SlideTouchLayout layout;
    private SlideController controller;
    /**
     * Gets one entry per stop callback, so its size counts how often the controller reported
     * stopping.
     */
    private final List<ImageEntity> stoppedAt = new ArrayList<>();
    private final List<ImageEntity> items = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before the layout and controller are built.
        ContextHolder.getInstance().init(activity.getApplication());
        layout = new SlideTouchLayout(activity);
        activity.setContentView(layout);
        controller = new SlideController(activity, layout, stoppedAt::add);
        // As PreviewLayout wires it: a touch on the layout stops the slideshow.
        layout.setOnSlideTouchListener(controller::stop);
        // Four images, stored with ids 1 to 4 because entity adds one to its index.
        for (int i = 0; i < 4; i++) {
            items.add(entity(i, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
    }

    /**
     * The path ends in .mp4 for a video and .jpg for anything else, and the stored id is the index
     * plus one.
     */
    private static ImageEntity entity(int id, int mediaType) {
        ImageEntity entity = new ImageEntity();
        entity.setId(id + 1);
        entity.setPath("/sdcard/DCIM/p" + id + (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg"));
        entity.setMediaType(mediaType);
        return entity;
    }

    /**
     * Runs only the main-looper tasks that fall due within millis of simulated time, so a 5-second
     * slide does not advance after 4900 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Only an ACTION_DOWN is sent, and that alone is enough to stop the slideshow.
     */
    private void touch() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);
        layout.dispatchTouchEvent(down);
        down.recycle();
    }

    @Test
    public void advancesAfterTheSettingsDurationStartingAtTheCurrentItem() {
        SlideshowSettings.getInstance().setSlideDuration(5);
        AppSettings.getInstance().setSlideMode(SlideshowSettings.MODE_LOOP);
        controller.setData(items, items.get(1));
        controller.start();

        assertTrue(controller.isPlaying());
        assertSame(items.get(1), controller.getCurrentEntity());
        // With a duration of 5, the change is due at 5000 ms: after 4900 ms item 1 still shows,
        // and the next 100 ms brings the total to 5000 and shows item 2.
        idle(4900);
        assertSame(items.get(1), controller.getCurrentEntity());
        idle(100);
        assertSame(items.get(2), controller.getCurrentEntity());
        idle(5000);
        assertSame(items.get(3), controller.getCurrentEntity());
        // Loop mode goes round to the first again.
        idle(5000);
        assertSame(items.get(0), controller.getCurrentEntity());
    }

    @Test
    public void touchStopsItAndHandsBackTheLastShownEntity() {
        SlideshowSettings.getInstance().setSlideDuration(3);
        AppSettings.getInstance().setSlideMode(SlideshowSettings.MODE_LOOP);
        controller.setData(items, items.get(0));
        controller.start();
        // After one 3-second step the current item is index 1, so the touch should hand back
        // items.get(1).
        idle(3000);

        touch();

        assertFalse(controller.isPlaying());
        assertFalse(layout.isSlideShowing());
        assertEquals(1, stoppedAt.size());
        assertSame(items.get(1), stoppedAt.get(0));
        // Nothing moves on after the stop.
        idle(10000);
        assertSame(items.get(1), controller.getCurrentEntity());
        // The size staying at 1 shows the stop was reported just once, even with 10 seconds more
        // on the clock.
        assertEquals(1, stoppedAt.size());
    }

    @Test
    public void playOnceStopsAfterTheLastItemAndSkipsVideosWhenExcluded() {
        SlideshowSettings.getInstance().setSlideDuration(2);
        AppSettings.getInstance().setSlideMode(SlideshowSettings.MODE_ONCE);
        AppSettings.getInstance().setSlideExcludeVideo(true);
        // Putting the video at index 2 moves the former images 2 and 3 to indices 3 and 4, leaving
        // five entries with index 4 last.
        items.add(2, entity(9, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        controller.setData(items, items.get(1));
        controller.start();

        idle(2000);
        // The video at index 2 is left out.
        assertSame(items.get(3), controller.getCurrentEntity());
        // At 4000 ms it sits on index 4, the last entry, and is still playing. In once mode the
        // next 2000 ms finds nothing after it, so it stops and hands back index 4.
        idle(2000);
        assertSame(items.get(4), controller.getCurrentEntity());
        assertTrue(controller.isPlaying());
        idle(2000);
        assertFalse(controller.isPlaying());
        assertSame(items.get(4), stoppedAt.get(0));
    }
}
