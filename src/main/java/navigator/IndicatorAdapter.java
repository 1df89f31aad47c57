/*
 * Lays out a row of tab titles over a pager indicator and keeps both in step with the pager.
 * build() rebuilds everything from the adapter: the indicator goes at the back, the title
 * container goes on top, and the selected title is marked. After each layout the titles' bounds
 * are handed to the indicator. The page callbacks forward scrolling and selection to the indicator
 * and restyle the titles.
 */
package navigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import navigatorapi.NavigatorAdapter;
import navigatorapi.PagerIndicator;
import navigatorapi.PagerTitleView;

/**
 * The tab row of a MagicIndicator: the adapter's title views side by side (sharing the width
 * equally in adjust mode) over its indicator. The selected title is told it is selected.
 */
public class IndicatorAdapter extends FrameLayout {
    private final LinearLayout titleContainer;
    private NavigatorAdapter adapter;
    private PagerIndicator indicator;
    private boolean adjustMode;
    private int selected;

    public IndicatorAdapter(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Whether the titles share the whole width equally. */
    public void setAdjustMode(boolean adjustMode) {
        // Only build() reads this, so it must be set before the adapter is set or the view is
        // attached, or it has no effect.
        this.adjustMode = adjustMode;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        // Builds now only if already attached; otherwise onAttachToMagicIndicator does it, so
        // setAdapter may be called first.
        if (getParent() != null) {
            build();
        }
    }

    /** Called when it is put into its MagicIndicator. */
    public void onAttachToMagicIndicator() {
        build();
    }

    private void build() {
        removeAllViews();
        titleContainer.removeAllViews();
        indicator = null;
        if (adapter == null) {
            return;
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            // Added before the title container, so the FrameLayout draws it behind the titles.
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each title must be both a View and a PagerTitleView, because updateTitles casts it
            // back.
            View title = (View) adapter.getTitleView(getContext(), i);
            // Adjust mode gives each title width 0 and weight 1, so three titles get a third of
            // the width each. Otherwise each title is as wide as its content.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        // Keeps the selection in range when the count changes: selected 5 with 3 titles becomes 2,
        // and with no titles it becomes 0.
        selected = Math.min(selected, Math.max(0, count - 1));
        updateTitles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View title = titleContainer.getChildAt(i);
                // Title lefts are relative to the container, so adding the container's left gives
                // bounds in this frame's coordinates.
                bounds.add(new Rect(titleContainer.getLeft() + title.getLeft(), title.getTop(),
                        titleContainer.getLeft() + title.getRight(), title.getBottom()));
            }
            indicator.onPositionDataProvide(bounds);
            // Places the indicator on the selected title with no scroll offset, so it matches the
            // new bounds.
            indicator.onPageScrolled(selected, 0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        updateTitles();
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private void updateTitles() {
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView title = (PagerTitleView) titleContainer.getChildAt(i);
            if (i == selected) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }
}
