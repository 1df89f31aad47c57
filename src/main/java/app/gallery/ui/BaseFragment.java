/*
 * Gives fragments a fixed flow: onCreateView inflates getLayoutId() without a parent, lets the
 * subclass wire views in initViews, then registers the fragment on the default EventBus until
 * onDestroyView. As a Runnable, run loads data on whatever thread calls it and posts onDataLoaded
 * to the host activity's UI thread.
 */
package app.gallery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements Runnable {
    private boolean viewDestroyed;
    protected BaseActivity activity;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a BaseActivity; any other type throws ClassCastException here.
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = createView(inflater);
        viewDestroyed = false;
        initViews(rootView, inflater, savedInstanceState);
        // Registered after initViews and unregistered in onDestroyView, so each view lifetime has
        // one registration; EventBus throws for an object already registered or one with no
        // @Subscribe method, so subclasses need at least one.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void run() {
        // loadData runs on the calling thread; activity must be non-null here or the hand-off to
        // the UI thread throws.
        final Object data = loadData();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDataLoaded(data);
            }
        });
    }

    protected View createView(LayoutInflater inflater) {
        // With a null parent, the root layout params in the layout XML are not applied.
        return inflater.inflate(getLayoutId(), null);
    }

    protected void onDataLoaded(Object data) {
    }

    protected Object loadData() {
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState);
}
