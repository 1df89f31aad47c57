/*
 * Page for a ViewPager built on BackgroundTask, so it can load data off the UI thread and apply
 * the result while the activity lives. attachTo and detach add its view to a container and remove
 * it again. The visibility checks assume the view's parent is a ViewPager.
 */
package app.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.gallery2.PhotoEditorLauncher;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pages.PageTab;

public abstract class BasePage extends BackgroundTask {

    protected View pageView;
    private AtomicBoolean attached;

    public BasePage(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        this.attached = new AtomicBoolean(true);
    }

    public void attachTo(ViewGroup viewGroup) {

        attached.set(false);
        // The parent check turns a repeated call into a no-op instead of adding a view that
        // already has a parent.
        if (pageView != null && pageView.getParent() == null) {
            viewGroup.addView(pageView);
        }
    }

    public void detach() {
        attached.set(true);
        if (pageView != null && pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
    }

    public boolean isSticky() {
        return false;
    }


    // True when this page is shown at the position of the first tab of type 0
    protected boolean isActivePage() {
        try {

            List<PageTab> pages = PhotoEditorLauncher.getConfig().getTabConfig().getTabs();
            // Falls back to index 0 when no tab has type 0.
            int index = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getType() == 0) {
                    index = i;
                    break;
                }
            }

            return ((ViewPager) pageView.getParent()).getCurrentItem() == index && pageView.isShown();
        } catch (Exception e) {
        }
        // Reached after any exception, such as a null view, a parent that is not a ViewPager or a
        // failed config lookup.
        return false;
    }

    protected boolean isPageAt(int i) {
        try {
            return ((ViewPager) pageView.getParent()).getCurrentItem() == i && pageView.isShown();
        } catch (Exception e) {
        }
        return false;
    }

    public void onPageVisible() {
    }
}
