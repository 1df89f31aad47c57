/*
 * Shows a fixed list of prebuilt views as pages and uses each view itself as its page's key.
 * Titles come from the parallel list, with an empty title where that list is null or shorter than
 * the views.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager over ready-made views, one page per view, titled from the matching title.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final List<String> titles;

    public TabPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that already has a parent is not added again, because adding a view that is
        // attached elsewhere throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
