/*
 * Coalesces bursts of requests into background runs of a callback. restartDelay replaces any
 * waiting message with one due 500 ms later on the creating thread's looper, and that message
 * calls schedule. schedule starts a Worker on the background executor or, while one is running,
 * sets pending so that consumePending restarts the delay once that run ends.
 */
package app.gallery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import executor.BackgroundExecutor;

public class DebouncedTask {
    private final Handler handler;

    private Worker worker;

    private final Callback callback;

    private boolean pending;

    public interface Callback {
        public void onExecute();
    }

    public class Worker implements Runnable {
        /**
         * 0 before the run starts, 1 while the callback runs, 2 once it has returned.
         */
        private volatile int status = 0;

        @Override public void run() {
            this.status = 1;
            callback.onExecute();
            // Setting status 2 and checking pending under the same lock that schedule holds keeps
            // a request from landing between the two steps unseen.
            synchronized (DebouncedTask.this) {
                this.status = 2;
                consumePending();
            }
        }

        public int getStatus() {
            return this.status;
        }
    }

    public DebouncedTask(Callback callback) {
        this.callback = callback;
        // The handler needs a looper on the constructing thread, because Looper.myLooper() returns
        // null on a thread without one.
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                DebouncedTask.this.schedule();
            }
        };
    }

    public synchronized boolean consumePending() {
        boolean z = this.pending;
        if (!z) return false;
        restartDelay();
        this.pending = false;
        return true;
    }

    private synchronized void schedule() {
        Worker worker = this.worker;
        // A worker still at 0 is queued and will run anyway, so the request is dropped; one at 1
        // may already have read the old state, so a rerun is recorded. A null or finished worker
        // is replaced by a new one.
        if (worker != null && worker.status != 2) {
            if (worker.getStatus() == 1) {
                this.pending = true;
            }
        } else {
            this.worker = new Worker();
            BackgroundExecutor.getExecutor().execute(this.worker);
        }
    }

    public void restartDelay() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 500);
        }
    }
}
