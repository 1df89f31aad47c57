package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads. getExecutor, getInstance and get all return the shared pool;
 * getSerialExecutor runs its tasks one at a time in submission order; getHeavyExecutor is a
 * smaller pool for long loads, so they do not hold up the shared one.
 */
public final class BackgroundExecutor {

    private static final int CORES = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ExecutorService POOL = newPool("bg", CORES, CORES * 2);

    private static final ExecutorService HEAVY = newPool("bg-heavy", 2, 2);

    private static final ExecutorService SERIAL = newPool("bg-serial", 1, 1);

    private BackgroundExecutor() {
    }

    private static ExecutorService newPool(final String name, int core, int max) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        };
        // With an unbounded queue the pool never grows past core, so core is also the width.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(max, max, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static Executor getExecutor() {
        return POOL;
    }

    public static Executor getInstance() {
        return POOL;
    }

    public static Executor get() {
        return POOL;
    }

    public static Executor getHeavyExecutor() {
        return HEAVY;
    }

    public static Executor getSerialExecutor() {
        return SERIAL;
    }
}
