/*
 * Shows one album's images as a selectable grid, loading the sorted list on a background thread
 * and binding it on the main thread. attachTo registers the page for EventBus events and
 * detachFrom unregisters it. Those events trigger reloads, span changes, in-place updates after a
 * rotation, or closing the activity. reload goes through scheduleLoad, whose background step sorts
 * the images and loads the album groups in one pass. onLoadFinished then publishes both, sets the
 * edit state and scrolls once on the first load, while selection state lives in the adapter's
 * selection manager with this page as its listener.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.ImageListAdapter;

import app.common.AppSettings;
import app.common.GalleryConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.SelectionManager2;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;

import org.greenrobot.eventbus.EventBus;
import event.DataRefreshEvent;
import event.ExitAlbumEvent;
import event.ImageRotateEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent2;

public class AlbumImageController
        extends AbstractAlbumPage
{
    /**
     * Counts reloads still to be dropped while images are sorted by date; onImageRotate sets it to
     * 1 or 0, and reload counts it down.
     */
    private int skipReloadCount = 0;
    private ImageListAdapter adapter;
    private boolean dateSorted = false;

    public AlbumImageController(BaseGalleryActivity activity, GroupEntity group, int columnCount) {
        super(activity, group, columnCount);
        this.selectable = true;
        refreshSortMode();
    }

    /**
     * The album's own sort type wins when it is above 0, otherwise the app-wide setting applies.
     * For example, a group value of 0 with a global value of 2 gives dateSorted true. This runs
     * from the constructor and again on DataRefreshEvent, so a changed setting is picked up before
     * reloading.
     */
    private void refreshSortMode() {
        int sortType = group.getImageSortType() > 0
                ? group.getImageSortType()
                : AppSettings.getInstance().getAlbumImageSortType();
        dateSorted = sortType == 2;
    }

    @Override
    public int indexOf(ImageEntity entity) {
        // Before initContent has created the adapter, or without a recycler view, the result is 0
        // rather than a not-found value.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        // A found image is also scrolled into view; a negative position is returned as it is,
        // without scrolling.
        int pos = adapter.indexOf(entity);
        if (pos >= 0) {
            recyclerView.scrollToPosition(pos);
        }
        return pos;
    }

    @Override
    public void setEditMode(boolean editable) {
        adapter.setSelectionMode(editable);
    }

    @Override
    public List getItems() {
        return adapter.getImages();
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return adapter.getSelectionManager();
    }

    @Override
    public List getSelectedItems2() {
        return new ArrayList(getSelectionManager().getSelected());
    }

    @Override
    protected void initContent() {
        // The adapter is created once and kept across calls, so its selection state and listener
        // survive a rebuild of the views; only the layout and recycler view are rebound each time.
        if (adapter == null) {
            adapter = new ImageListAdapter(activity, group);
            adapter.getSelectionManager()
                   .setListener(this);
        }
        adapter.attachLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void refreshData() {
        adapter.refreshCheckStates();
    }

    @Override
    public void updateSpanCount() {
        adapter.enterSelectionMode();
    }

    @Override
    public void pauseLoading() {
        // Leaves the adapter's selection mode; handleBack relies on this to consume a back press.
        adapter.exitSelectionMode();
    }

    @Override
    public void attachTo(ViewGroup container) {
        super.attachTo(container);
        // Registration follows the base attach, which may already have scheduled a load. Each
        // attach must be matched by detachFrom before the next, since EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void detachFrom() {
        // Unregistering comes before the base marks the page detached, so no further events reach
        // a page whose pending load results will be dropped.
        EventBus.getDefault()
                .unregister(this);
        super.detachFrom();
    }

    @Override
    public View getCurrentItemView() {
        // The activity's getMode value is taken as the adapter position of the current item; a
        // negative value, or a row that is not laid out, gives null.
        int pos = activity.getMode();
        if (pos >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        // The layout manager is present only once the content is set up, so an earlier event is
        // ignored; after the span change all rows are rebound.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridSettings.getInstance()
                                                      .getColumnCount());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAlbum(ExitAlbumEvent event) {
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent event) {
        ImageEntity source = event.getImage();
        if (source == null || adapter == null) {
            return;
        }
        // 按日期排序时跳过下一次重载
        skipReloadCount = dateSorted ? 1 : 0;
        // The adapter's own entry for the image is looked up and patched in place, so only that
        // row is redrawn instead of reloading the list.
        int pos = adapter.indexOf(source);
        if (pos >= 0) {
            try {
                ImageEntity entity = (ImageEntity) adapter.getImages()
                                            .get(pos);
                // lastModified is copied only in date sort, and it comes from the event rather
                // than from the event's image.
                if (dateSorted) {
                    entity.setLastModified(event.getLastModified());
                }
                entity.setOrientation(source.getOrientation());
                entity.setWidth(source.getWidth());
                entity.setHeight(source.getHeight());
                entity.setSize(source.getSize());
                adapter.notifyItemChanged(pos);
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void reload() {
        // Only the date-sorted case skips here. A load that passes this check still meets the base
        // submitLoad check on pendingSkips.
        if (dateSorted && skipReloadCount != 0) {
            skipReloadCount--;
            return;
        }
        // The mediaLoaded value read now is passed through to onLoadFinished, which casts it to
        // Boolean for editable.
        scheduleLoad(GalleryConfig.mediaLoaded);
    }

    @Override
    protected Object loadInBackground(Object param) {
        ItemLists result = new ItemLists();
        // The sorted list is reversed for bottom-to-top display before it reaches the adapter, so
        // adapter positions follow the reversed order.
        List images = result.selected = AlbumHelper.sortImagesOfAlbum(group, columnCount, true);
        if (GalleryConfig.bottomToTop) {
            Collections.reverse(images);
        }
        // Groups are loaded in the same background pass, but they are published to
        // AlbumHelper.groups only on the main thread in onLoadFinished.
        result.pending = AlbumHelper.loadGroups();
        return result;
    }

    @Override
    public boolean handleBack() {
        if (getSelectionManager().isSelectionMode()) {
            pauseLoading();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadFinished(Object param, Object data) {
        ItemLists payload = (ItemLists) data;
        adapter.setImages(payload.selected);
        AlbumHelper.groups = payload.pending;
        editable = (Boolean) param;
        ((AlbumImageActivity) activity).setSelectMode(editable);

        // selectable is true from the constructor and serves as a first-load flag. The posted step
        // scrolls to the last item when bottomToTop is set, otherwise to the first, and then
        // clears the flag so later loads keep their scroll position. For 40 items shown
        // bottom-to-top, the target is 39.
        if (selectable) {
            recyclerView.post(() -> {
                int targetPos = GalleryConfig.bottomToTop
                        ? adapter.getItemCount() - 1
                        : 0;
                recyclerView.scrollToPosition(targetPos);
                selectable = false;
                recyclerView.setEmptyView(emptyView);
            });
        }
        else {
            recyclerView.setEmptyView(emptyView);
        }

        ((AlbumImageActivity) activity).updateIndexText(adapter.getItemCount());

        // An empty result closes the screen only for album ids 0 and 6, through
        // bindClickListeners.
        if (payload.selected.isEmpty()
                && (group.getAlbumId() == 0
                || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).bindClickListeners();
        }
        // The pull-to-refresh spinner is stopped on every completed load.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // EventBus dispatches by parameter type, so this overload and the DataChangeEvent2 one are
        // separate subscriptions. Only this one re-reads the sort mode, so dateSorted follows the
        // current setting before reloading.
        refreshSortMode();
        reload();
    }
}
