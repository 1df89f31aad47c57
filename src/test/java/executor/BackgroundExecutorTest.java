/*
 * Checks BackgroundExecutor's three executors and MainHandler, using latches so the test thread
 * waits for background work without sleeping. The first test records which thread runs the job and
 * which runs the result posted back. The second queues 20 numbered jobs on the serial executor and
 * reads their order. The third spins a heavy-executor job until a CancelSignal set from the test
 * thread stops it.
 */
package executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.CancelSignal;
import util.MainHandler;

/**
 * Work runs off the main thread and its result comes back on it; the serial executor keeps
 * order; a cancel signal set from the main thread stops a running job.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {

    @Test
    public void runsWorkOffTheMainThreadAndPostsTheResultBack() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        // Atomic references carry thread identities from the job back to the test thread with
        // their values visible.
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> delivered = new AtomicReference<>();
        CountDownLatch posted = new CountDownLatch(1);
        BackgroundExecutor.getExecutor().execute(() -> {
            worker.set(Thread.currentThread());
            MainHandler.getInstance().execute(() -> delivered.set(Thread.currentThread()));
            posted.countDown();
        });
        // The wait is for the latch, not the delivery: the result is posted but has not run yet.
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertNotSame(main, worker.get());
        // Nothing is delivered until the main looper runs.
        assertEquals(null, delivered.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, delivered.get());

        // On the main thread execute runs at once.
        AtomicInteger direct = new AtomicInteger();
        // The caller is already the main thread, so this runs synchronously and no looper idle is
        // needed.
        MainHandler.getInstance().execute(direct::incrementAndGet);
        assertEquals(1, direct.get());
    }

    @Test
    public void serialExecutorKeepsOrder() throws Exception {
        // A synchronized list, because jobs append on a pool thread and the test thread reads
        // afterwards.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            BackgroundExecutor.getSerialExecutor().execute(() -> {
                order.add(n);
                done.countDown();
            });
        }
        // The latch reaches zero only after all 20 jobs, so the list is complete before it is
        // checked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            // Requires order.get(i) == i for every i; any reordering or missing job fails here.
            assertEquals(Integer.valueOf(i), order.get(i));
        }
    }

    @Test
    public void cancelSignalStopsARunningJob() throws Exception {
        CancelSignal signal = new CancelSignal();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        BackgroundExecutor.getHeavyExecutor().execute(() -> {
            started.countDown();
            // Busy-waits with yields; the loop ends only when the cancel made on the test thread
            // becomes visible to this thread.
            while (!signal.isCancelled()) {
                Thread.yield();
            }
            stopped.countDown();
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Cancel comes only after started, so the job is known to be inside the loop.
        signal.cancel();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertTrue(signal.isCancelled());
    }
}
