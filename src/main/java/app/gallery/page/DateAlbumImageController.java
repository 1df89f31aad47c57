/*
 * Shows one album's images grouped by date, with header rows drawn by an item decoration, and
 * loads the groups from the album database on a background thread. It follows the same path as the
 * flat album controller: EventBus registration while attached, reload through scheduleLoad, and
 * onLoadFinished publishing items, album groups and the edit state on the main thread. Rotation
 * updates patch the matching image in place, and a change of the date view also triggers a reload.
 * Selection lives in the adapter's selection manager, with this page as its listener.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.GroupImageAdapter;

import app.common.GalleryConfig;

import java.util.ArrayList;
import java.util.List;

import app.gallery.SelectionManager2;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.database.AlbumDatabase;

import org.greenrobot.eventbus.EventBus;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import event.DateViewChangeEvent;
import event.ExitAlbumEvent;
import event.ImageRotateEvent;
import event.ColumnsChangeEvent;

public class DateAlbumImageController
        extends AbstractAlbumPage
{

    private GroupImageAdapter adapter;

    public DateAlbumImageController(BaseGalleryActivity activity, GroupEntity group, int columnCount) {
        super(activity, group, columnCount);
        this.selectable = true;
    }

    @Override
    public int indexOf(ImageEntity entity) {
        // Returns 0, not a not-found value, before the adapter or recycler view exists.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        // indexOfImage gives the image's position among the adapter's items, which is also the row
        // scrolled to; a negative result is returned without scrolling.
        int pos = adapter.indexOfImage(entity);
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
        // The adapter is built once, so its selection state and listener survive later rebinding
        // of the views.
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity, group);
            adapter.getSelectionManager()
                   .setListener(this);
        }
        adapter.attachViews(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        // The adapter is passed as both arguments of the header decoration, which draws the date
        // headers from it.
        recyclerView.addItemDecoration(new HeaderItemDecoration(activity, adapter, adapter));
    }

    @Override
    protected void refreshData() {
        adapter.refreshChecked();
    }

    @Override
    public void updateSpanCount() {
        adapter.enterSelectionMode();
    }

    @Override
    public void pauseLoading() {
        // Leaves the adapter's selection mode; handleBack calls this to consume a back press.
        adapter.exitSelectionMode();
    }

    @Override
    public void attachTo(ViewGroup container) {
        super.attachTo(container);
        // Registration comes after the base attach, which may already have scheduled a load.
        // Attach and detach must alternate, because EventBus rejects a second registration of the
        // same subscriber.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault()
                .unregister(this);
        super.detachFrom();
    }

    @Override
    public View getCurrentItemView() {
        // The activity's getMode value is used as the adapter position; a negative or unlaid
        // position gives null.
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
        // Ignored until the layout manager exists; afterwards the span count is taken from the
        // grid settings and all rows are rebound.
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
    public void onDateViewChange(DateViewChangeEvent event) {
        // A change of the date view needs a fresh grouping, so the whole list is reloaded.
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
        // The position from indexOfImage indexes getItems, and the entry there is patched and
        // redrawn. lastModified is always copied from the rotated image here, whereas the flat
        // controller copies it only in date sort.
        int pos = adapter.indexOfImage(source);
        if (pos >= 0) {
            try {
                ImageEntity entity = (ImageEntity) adapter.getItems()
                                                          .get(pos);
                entity.setLastModified(source.getLastModified());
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
        // There is no skip counter here, so every reload is scheduled. mediaLoaded is passed on
        // and later cast to Boolean for editable.
        scheduleLoad(GalleryConfig.mediaLoaded);
    }

    @Override
    protected Object loadInBackground(Object param) {
        ItemLists result = new ItemLists();
        // getDateGroups receives the album and the column count. Both it and loadGroups run on the
        // executor thread, and the groups reach AlbumHelper.groups only in onLoadFinished.
        result.entities = AlbumDatabase.getInstance()
                                                          .getDateGroups(group, columnCount);
        result.pending = AlbumHelper.loadGroups();
        return result;
    }

    @Override
    public boolean handleBack() {
        // A back press in selection mode only leaves selection mode and is consumed; otherwise the
        // host handles it.
        if (getSelectionManager().isSelectionMode()) {
            pauseLoading();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadFinished(Object param, Object data) {
        ItemLists payload = (ItemLists) data;
        adapter.setItems(payload.entities);
        AlbumHelper.groups = payload.pending;
        editable = (Boolean) param;
        ((AlbumImageActivity) activity).setSelectMode(editable);

        // The first load, flagged by selectable from the constructor, posts a scroll to the last
        // row when bottomToTop is set, otherwise to the first, and then clears the flag. Later
        // loads only set the empty view.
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

        ((AlbumImageActivity) activity).updateIndexText(adapter.countImages());

        // An empty date-group list for album id 0 or 6 calls the activity's bindClickListeners.
        // The index text above counts images through countImages, while the scroll target uses
        // getItemCount.
        if (payload.entities.isEmpty()
                && (group.getAlbumId() == 0
                || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).bindClickListeners();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // Unlike the flat controller, the sort mode is not re-read here; the event only reloads.
        reload();
    }
}
