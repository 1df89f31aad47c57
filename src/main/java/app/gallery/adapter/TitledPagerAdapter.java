/*
 * Serves prebuilt BaseLoadPage objects to a ViewPager: instantiateItem tells a page to attach
 * itself to the container and returns the page as its key, and destroyItem detaches it.
 * isViewFromObject ties a key back to its view through the page's root view. getItemPosition
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and recreate every
 * page. No pager state is saved or restored.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.gallery.page.BaseLoadPage;

public class TitledPagerAdapter extends PagerAdapter {
    private final List pages;
    private final List titles;

    public TitledPagerAdapter(List pages, List titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((BaseLoadPage) pages.get(position)).detachFrom();
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null page list is treated as empty.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo, so fewer titles than pages repeat: with 3 titles, position 4 gets
        // titles[1].
        return titles != null ? (CharSequence) titles.get(position % titles.size()) : "";
    }

    @Override
    public Object instantiateItem(View container, int position) {
        BaseLoadPage page = (BaseLoadPage) pages.get(position);
        page.attachTo((ViewGroup) container);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity: a view belongs to a page only if it is that page's root view.
        return view == ((BaseLoadPage) object).getRootView();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
