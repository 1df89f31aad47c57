/*
 * Runs on the background executor. It calls the fragment's doInBackground and, if the view still
 * exists and an activity is attached, posts the result to the UI thread as a FragmentUiTask.
 */
package app.sheet;

class FragmentTask implements Runnable {
    final BaseFragment fragment;
    final Object input;

    FragmentTask(BaseFragment fragment, Object input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run() {
        if (fragment.isViewDestroyed()) {
            return;
        }
        Object result = fragment.doInBackground(input);
        // Checked again because the view can be destroyed, or the activity cleared, while
        // doInBackground runs.
        if (fragment.isViewDestroyed() || fragment.activity == null) {
            return;
        }
        fragment.activity.runOnUiThread(new FragmentUiTask(this, result));
    }
}
