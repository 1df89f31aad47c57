/*
 * Base fragment that keeps its host BActivity, a landscape flag, a resumed flag and whether its
 * view currently exists. onCreateView inflates the subclass layout, marks the view alive and calls
 * initView. runInBackground runs doInBackground on BackgroundExecutor through FragmentTask, then
 * FragmentUiTask delivers onUiResult on the UI thread. Both steps are skipped once the view is
 * destroyed.
 */
package app.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import executor.BackgroundExecutor;

import com.prisario.base.activity.BActivity;

import lifecycle.VisibilityListener;

import util.ScreenUtils;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    protected View rootView;
    protected BActivity activity;
    protected boolean resumed;
    /**
     * Starts true, so tasks started before onCreateView do nothing.
     */
    private boolean viewDestroyed = true;
    private VisibilityListener visibilityListener;
    protected boolean landscape;
    protected abstract int getLayoutId();

    protected abstract void initView(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * The same input reaches both doInBackground and onUiResult.
     */
    protected void runInBackground(Object input) {
        BackgroundExecutor.get().execute(new FragmentTask(this, input));
    }

    /**
     * The default returns null, so onUiResult then receives a null output.
     */
    protected Object doInBackground(Object input) {
        return null;
    }

    @Override
    public Context getContext() {
        // Returns the stored activity, which is null until onAttach, onCreate or onCreateView
        // fills it.
        return activity;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    protected void onUiResult(Object input, Object output) {
    }

    protected void onLandscapeChanged(boolean landscape) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean landscapeNow = ScreenUtils.isLandscape(configuration);
        // onLandscapeChanged fires only when the landscape state changes.
        if (landscape != landscapeNow) {
            landscape = landscapeNow;
            onLandscapeChanged(landscapeNow);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach, so it is available to code that runs during attach.
        this.activity = (BActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for when onAttach(Activity) was not called.
        if (this.activity == null) {
            this.activity = (BActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        Context context = activity;
        // Sets the starting orientation so onConfigurationChanged reports only real flips
        // afterwards.
        landscape = ScreenUtils.isLandscape(context.getResources().getConfiguration());
        this.rootView = createView(inflater);
        // Cleared before initView, so background tasks started from initView still deliver
        // results.
        viewDestroyed = false;
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set before notifying the listener and calling super, so tasks still in flight drop their
        // results.
        viewDestroyed = true;
        if (visibilityListener != null) {
            visibilityListener.onViewDestroyed();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (visibilityListener != null) {
            visibilityListener.onViewResumed();
        }
    }

    protected View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout's own root layout parameters are not applied.
        return inflater.inflate(getLayoutId(), null);
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void startBackgroundTask() {
        // Runs the background task with null input.
        runInBackground(null);
    }
}
