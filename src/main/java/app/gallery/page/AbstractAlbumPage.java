/*
 * Builds the shared shell of an album grid page: the constructor inflates the layout, wires
 * pull-to-refresh to an image cache reload, sets up the grid and the empty view, then hands off to
 * the subclass's initContent. Subclasses supply the item list, the SelectionManager2 and the data
 * refresh. Most public methods here forward to those abstract hooks under the names the host uses.
 * As the selection listener, the page passes count and mode changes to its hosting activity and
 * re-runs refreshData on every selection change.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import analytics.AnalyticsHelper;

import app.common.ViewUtils;

import app.database.ImageCacheManager;

import app.gallery.GridSettings;
import app.gallery.SelectionManager2;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

public abstract class AbstractAlbumPage extends BaseAlbumPage implements SelectionManager2.SelectionListener {

    protected GroupEntity group;

    protected int columnCount;

    protected boolean editable;
    protected boolean selectable;
    
    protected GalleryRecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected View emptyView;
    protected SlidingSelectLayout selectLayout;
    
    protected AutoRefreshLayout refreshLayout;

    /**
     * initViews must run before initContent, because subclasses fill the views found there. Both
     * run inside this constructor, so a subclass's initContent runs before that subclass's field
     * initializers and constructor body.
     */
    public AbstractAlbumPage(BaseGalleryActivity activity, GroupEntity group, int columnCount) {
        super(activity);
        this.group = group;
        this.columnCount = columnCount;
        initViews();
        initContent();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(ResourceIdsLarge.album_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        selectLayout = contentView.findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        // A pull records the event and asks the shared image cache to reload; this listener does
        // not stop the refresh spinner itself.
        refreshLayout.setOnRefreshListener(() -> {
            AnalyticsHelper.onPullRefresh();
            ImageCacheManager.getInstance().requestReload();
        });
        // The span count comes from the global grid setting at build time, not from the
        // columnCount passed to the constructor.
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid stays hidden after construction; nothing in this class makes it visible again.
        recyclerView.setVisibility(View.GONE);
        emptyView = contentView.findViewById(ResourceIds2.empty_view);
        ViewUtils.setupEmptyView(emptyView, group);
    }

    /** The page's view is the one inflated into contentView. */
    @Override
    public View getRootView() {
        return contentView;
    }

    /**
     * The cast throws ClassCastException if the page is hosted by anything other than an
     * AlbumImageActivity; onSelectionModeChanged has the same requirement.
     */
    @Override
    public void onCountChanged(int count) {
        ((AlbumImageActivity) activity).onSelectCountChanged(count);
    }

    /**
     * Any change to which items are selected triggers a full subclass refresh through refreshData.
     */
    @Override
    public void onSelectionChanged() {
        refreshData();
    }

    /**
     * The refresh layout and the activity's empty state both follow the mode: true on entering
     * selection, false on leaving it.
     */
    @Override
    public void onSelectionModeChanged(boolean mode) {
        refreshLayout.setSelectionMode(mode);
        ((AlbumImageActivity) activity).setEmptyState(mode);
    }

    public abstract void setEditMode(boolean mode);

    public abstract List getItems();

    public abstract SelectionManager2 getSelectionManager();

    public abstract List getSelectedItems2();

    public abstract void updateSpanCount();

    public abstract void pauseLoading();

    protected abstract void initContent();

    protected abstract void refreshData();

    /**
     * Returns the same list as getItems, which is also the list that selectAll(true) passes to the
     * selection manager.
     */
    public List getAllItems() {
        return getItems();
    }

    /** The host asks for the selection under this name; the pages keep it in getSelectedItems2. */
    @Override
    public List getSelectedItems() {
        return getSelectedItems2();
    }

    public SelectionManager2 getSelector() {
        return getSelectionManager();
    }

    /**
     * Mode changes go through the subclass's selection manager rather than through the views
     * directly.
     */
    public void enterSelectMode() {
        getSelectionManager().setSelectionMode(true);
    }

    public void exitSelection() {
        getSelectionManager().setSelectionMode(false);
    }

    /**
     * With true every item of the page becomes selected; with false the selection is cleared.
     */
    public void selectAll(boolean select) {
        if (select) {
            getSelectionManager().selectAll(getItems());
        } else {
            getSelectionManager().clearSelection();
        }
    }

    /**
     * attach and destroy only wrap the base page's attachTo and detachFrom.
     */
    public void attach(ViewGroup container) {
        attachTo(container);
    }

    public void destroy() {
        detachFrom();
    }

    /**
     * The anchor is whatever view the subclass reports as its current item.
     */
    public View getAnchorView() {
        return getCurrentItemView();
    }

    /**
     * The position of the image in the page (scrolled into view), for the preview to return to.
     */
    public int findPreviewTarget(ImageEntity entity) {
        return indexOf(entity);
    }

    static class ItemLists {
        List entities;
        List selected;
        List pending;
    }

}
