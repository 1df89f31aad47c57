/*
 * Runs a task again and again on the main thread by posting message 1 to a Handler, which
 * schedules the next tick each time it fires while running. pause cancels the pending tick and
 * adds the time already waited to accumulatedTime, so a later start waits only for what is left of
 * the interval. restart begins a fresh full interval without changing whether the runner is
 * running.
 */
package app.appwall.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 轮循Runner
 */
public class PeriodicRunner {
    private final long interval;
    private Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is scheduled before the task runs and any stray one is removed first,
            // so at most one is pending; a task that calls pause() therefore cancels the tick just
            // queued.
            handler.removeMessages(1);
            if (running) {
                lastStartTime = SystemClock.elapsedRealtime();
                accumulatedTime = 0;
                handler.sendEmptyMessageDelayed(1, interval);
            }
            if (task != null) {
                task.run();
            }
        }
    };

    private boolean running;
    private long lastStartTime, accumulatedTime;

    public PeriodicRunner(Runnable task, long interval) {
        // Intervals of 2000 ms or less, zero and negative included, become 10000 ms: 1500 gives
        // 10000, while 3000 stays 3000.
        this.interval = interval > 2000 ? interval : 10000L;
        this.task = task;
    }

    public void pause() {
        if (running) {
            running = false;
            accumulatedTime += SystemClock.elapsedRealtime() - lastStartTime;
        }
        handler.removeMessages(1);
    }

    public void restart() {
        // When paused this only clears the waited time, so the next start waits a full interval;
        // when running it reschedules a full interval from now.
        accumulatedTime = 0;
        lastStartTime = SystemClock.elapsedRealtime();
        handler.removeMessages(1);
        if (running) {
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            handler.removeMessages(1);
            // Example: interval 10000, paused after 4000 ms, the next start fires after 6000 ms;
            // if several pauses add up past the interval, the delay is clamped to 0 and the tick
            // fires at once.
            handler.sendEmptyMessageDelayed(1, Math.max(0, interval - accumulatedTime));
            lastStartTime = SystemClock.elapsedRealtime();
        }
    }
}
