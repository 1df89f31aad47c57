package app.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import executor.BackgroundExecutor;

import java.util.concurrent.Executor;

/**
 * Runs doInBackground on an executor, then onResult on the UI thread. Either step is skipped once
 * the host activity is destroyed.
 */
public abstract class BackgroundTask {
    protected AppCompatActivity activity;

    public BackgroundTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * @see #doInBackground(Object)
     * @see #onResult(Object, Object)
     */
    protected void execute() {
        // The input is null, so doInBackground and onResult both receive null as input.
        executeWith(null);
    }

    /**
     * @see #doInBackground(Object)
     * @see #onResult(Object, Object)
     */
    protected void executeWith(Object input) {
        executeOn(BackgroundExecutor.getExecutor(), input);
    }

    /**
     * @see #doInBackground(Object)
     * @see #onResult(Object, Object)
     */
    protected void executeOn(Executor executor, Object input) {
        executor.execute(new TaskRunnable(this, input));
    }

    /**
     * Runs on the executor's thread for the given {@code input}.
     * Skipped if the host activity has already been destroyed.
     *
     * @param input the param passed to {@link #executeWith(Object)} or {@link #executeOn(Executor, Object)}
     * @return result of computing, passed as the 2nd param to {@link #onResult(Object, Object) onResult}
     */
    protected Object doInBackground(Object input) {
        // By default this returns null, so onResult receives null as its result.
        return null;
    }

    /**
     * Runs on the UI thread after {@link #doInBackground(Object)}.
     * Skipped if the <b>host activity</b> has been destroyed.
     *
     * @param input   the param passed in when the task was started
     * @param dataToo result returned from {@link #doInBackground(Object)}
     */
    protected void onResult(Object input, Object dataToo) {
    }

    class TaskRunnable implements Runnable {

        final BackgroundTask task;
        final Object input;

        TaskRunnable(BackgroundTask task, Object input) {
            this.task = task;
            this.input = input;
        }

        @Override
        public void run() {
            // The activity is checked before the work and again before posting, because it can be
            // destroyed while doInBackground runs.
            if (!task.activity.isDestroyed()) {
                Object result = task.doInBackground(input);
                if (!task.activity.isDestroyed()) {
                    task.activity.runOnUiThread(new TaskRunnable.ResultRunnable(this, result));
                }
            }
        }

        class ResultRunnable implements Runnable {

            final TaskRunnable wrapper;
            final Object dataToo;

            ResultRunnable(TaskRunnable wrapper, Object dataToo) {
                this.wrapper = wrapper;
                this.dataToo = dataToo;
            }

            @Override
            public void run() {
                // This check runs again on the UI thread, because the posted runnable can run
                // after the activity has been destroyed.
                if (!wrapper.task.activity.isDestroyed()) {
                    wrapper.task.onResult(wrapper.input, dataToo);
                }
            }
        }
    }
}
