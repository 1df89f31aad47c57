/*
 * Pager adapter whose items are BasePage objects rather than views. instantiateItem creates a
 * page, attaches its view to the pager and records it by position, and destroyItem detaches the
 * page and drops the record. isViewFromObject matches a view to a page through its pageView.
 */
package app.ui.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class PageAdapter extends PagerAdapter {
    private final SparseArray activePages = new SparseArray();

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object page) {
        ((BasePage) page).detach();
        activePages.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        BasePage page = createPage(position);
        page.attachTo(viewGroup);
        activePages.put(position, page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePage) object).pageView;
    }

    public abstract BasePage createPage(int position);
}
