/*
 * Runs on the UI thread and passes the background result, with the original input, to onUiResult
 * unless the view was destroyed after posting.
 */
package app.sheet;

class FragmentUiTask implements Runnable {
    final FragmentTask task;
    final Object result;

    FragmentUiTask(FragmentTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (task.fragment.isViewDestroyed()) {
            return;
        }
        task.fragment.onUiResult(task.input, result);
    }
}
