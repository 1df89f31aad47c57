package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs work on the main thread after a delay, by key: scheduling a key again replaces the pending
 * run of that key, and cancel drops it.
 */
public final class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private TaskScheduler() {
    }

    public static synchronized void schedule(String key, Runnable task, long delayMillis) {
        cancel(key);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.class) {
                    if (PENDING.get(key) == this) {
                        PENDING.remove(key);
                    }
                }
                task.run();
            }
        };
        PENDING.put(key, wrapper);
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    public static synchronized void cancel(String key) {
        Runnable pending = PENDING.remove(key);
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
        }
    }
}
