/*
 * Checks delivery on the shared default EventBus using ListScreen, an activity that registers in
 * onCreate, unregisters in onDestroy and has two MAIN thread-mode handlers that record each event
 * and its thread. One test posts from a worker thread and shows the event waits until the main
 * looper runs. The other posts on the main thread to two screens and shows delivery happens at
 * once and stops for a screen after it is destroyed.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens register on the one bus when they are created (pages when attached) and leave it when
 * destroyed; their handlers carry the main-thread subscribe annotation, because posts also come
 * from background work (sort dialogs, imports, video cutting).
 */
@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {

    /** Registers and unregisters the way the screens do, and redraws a view in its handlers. */
    public static class ListScreen extends Activity {
        /**
         * Events in arrival order; threads holds, at the same index, the thread that ran each
         * handler.
         */
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        TextView label;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            label = new TextView(this);
            setContentView(label);
            // EventBus accepts a registration only if the class has @Subscribe methods, and both
            // handlers below provide them.
            EventBus.getDefault().register(this);
        }

        @Override
        protected void onDestroy() {
            // Unregistering here keeps the default bus, which every test shares, from holding and
            // calling a destroyed screen.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDataChange(DataRefreshEvent event) {
            received.add(event);
            threads.add(Thread.currentThread());
            // Views may only be changed on the main thread, and MAIN thread mode guarantees the
            // handler runs there.
            label.setText("type " + event.type);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCancelLock(CancelLockEvent event) {
            received.add(event);
            threads.add(Thread.currentThread());
            // finish only marks the activity as finishing; it stays registered until destroy runs
            // onDestroy.
            finish();
        }
    }

    @Test
    public void aPostFromABackgroundThreadReachesTheScreenOnTheMainThread() throws Exception {
        ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
        ListScreen screen = controller.get();
        DataRefreshEvent event = DataRefreshEvent.create(5);

        // The poster is not the main thread, so MAIN mode queues the handler call on the main
        // looper instead of running it on the worker.
        Thread worker = new Thread(() -> EventBus.getDefault().post(event));
        worker.start();
        worker.join();
        // Queued for the main thread, not run on the worker.
        assertTrue(screen.received.isEmpty());

        // Running the main looper delivers the queued event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.received.size());
        assertSame(event, screen.received.get(0));
        assertSame(Looper.getMainLooper().getThread(), screen.threads.get(0));
        assertEquals("type 5", screen.label.getText().toString());
        // Destroying unregisters the screen, so later tests' posts do not reach it.
        controller.destroy();
    }

    @Test
    public void aPostFromOneScreenReachesEveryOtherRegisteredScreenUntilItIsDestroyed() {
        ActivityController<ListScreen> first = Robolectric.buildActivity(ListScreen.class).setup();
        // Two instances are registered at once, and each receives its own call.
        ActivityController<ListScreen> second = Robolectric.buildActivity(ListScreen.class).setup();

        // On the main thread the post is delivered at once.
        EventBus.getDefault().post(new CancelLockEvent());
        assertEquals(1, first.get().received.size());
        assertEquals(1, second.get().received.size());
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());

        // Once destroyed, first is unregistered: its count stays at 1 while second's goes to 2.
        first.destroy();
        EventBus.getDefault().post(DataRefreshEvent.create(0));
        assertEquals(1, first.get().received.size());
        assertEquals(2, second.get().received.size());
        assertTrue(second.get().received.get(1) instanceof DataRefreshEvent);
        second.destroy();
        // get() still returns the destroyed activity; only its registration is checked.
        assertFalse(EventBus.getDefault().isRegistered(second.get()));
    }
}
