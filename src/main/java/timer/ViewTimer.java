package timer;

import android.view.View;

/**
 * Runs a task on a view's thread (the main thread) again and again: the first time delay ms after
 * resume(), then every period ms, until pause(). It is made paused. resume() on a running timer, or
 * pause() on a paused one, changes nothing.
 */
public class ViewTimer {

    private final View view;
    private final long delay;
    private final long period;
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is queued before the task runs, so a task that pauses the timer
            // cancels it.
            view.postDelayed(this, period);
            task.run();
        }
    };

    private ViewTimer(View view, long delay, long period, Runnable task) {
        this.view = view;
        this.delay = delay;
        this.period = period;
        this.task = task;
    }

    public static ViewTimer create(View view, long delay, long period, Runnable task) {
        return new ViewTimer(view, delay, period, task);
    }

    public void resume() {
        if (!running) {
            running = true;
            view.postDelayed(tick, delay);
        }
    }

    public void pause() {
        running = false;
        view.removeCallbacks(tick);
    }
}
