package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.ImageCacheManager;

/**
 * Pull to refresh around a page's list. A pull that is let go past the threshold shows the spinner
 * and reloads the media (or runs the listener a page set instead); the page hides the spinner with
 * setRefreshing(false) when its new data is there. The pull only starts while the target view is
 * scrolled to its top, and not at all while the page is selecting items or has turned it off.
 */
public class AutoRefreshLayout extends SwipeRefreshLayout {

    private View targetView;
    private OnRefreshListener refreshListener;
    private boolean refreshDisabled;
    private boolean selectMode;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChildScrollUpCallback((parent, child) -> {
            View target = targetView != null ? targetView : child;
            return target != null && target.canScrollVertically(-1);
        });
        super.setOnRefreshListener(this::onPulled);
        updateEnabled();
    }

    private void onPulled() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            ImageCacheManager.getInstance().requestReload();
        }
    }

    /** The scrolling view inside (often nested deeper than the direct child) whose top the pull waits for. */
    public void setTargetView(View view) {
        this.targetView = view;
    }

    public void setScrollView(View view) {
        setTargetView(view);
    }

    /** Runs on a pull instead of the media reload. */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        setRefreshDisabled(!enabled);
    }

    public void setRefreshDisabled(boolean disabled) {
        this.refreshDisabled = disabled;
        updateEnabled();
    }

    /** While the page is selecting items a downward drag selects, so the pull is off. */
    public void setSelectMode(boolean selecting) {
        this.selectMode = selecting;
        updateEnabled();
    }

    public void setSelectionMode(boolean selecting) {
        setSelectMode(selecting);
    }

    public void setRefreshLocked(boolean locked) {
        setSelectMode(locked);
    }

    public void setLocked(boolean locked) {
        setSelectMode(locked);
    }

    private void updateEnabled() {
        boolean enabled = !refreshDisabled && !selectMode;
        setEnabled(enabled);
        if (!enabled && isRefreshing()) {
            setRefreshing(false);
        }
    }
}
