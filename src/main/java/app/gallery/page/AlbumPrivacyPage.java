/*
 * Shows the images of one album as a grouped grid, either the privacy album or the bucket named by
 * the group. One GroupImageAdapter holds both the items and their SelectionManager2. initChildren
 * builds the grid and the adapter, getInitialData loads and groups the images, and onDataLoaded
 * hands them to the adapter, updates the title and ends the refresh. Selection and edit calls are
 * forwarded to the adapter, so the methods that use it without a null check require initChildren
 * to have run first.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.GroupImageAdapter;

import app.common.GalleryConfig;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;

import java.util.List;

import store.AlbumOrderStore;

public class AlbumPrivacyPage extends AbstractGroupPage2 {

    private GroupImageAdapter adapter;
    private GridLayoutManager layoutManager;

    public AlbumPrivacyPage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public int indexOf(ImageEntity imageEntity) {
        // Before the views exist the answer is position 0. Afterwards, an image the adapter
        // doesn't hold returns its negative index and causes no scroll.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        int index = adapter.indexOfImage(imageEntity);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void exitSelectionMode() {
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }

    @Override
    public void setEditMode(boolean mode) {
        if (adapter != null) {
            adapter.setSelectionMode(mode);
        }
    }

    /**
     * This getter and the next two use the adapter directly and throw NullPointerException if
     * initChildren has not yet run.
     */
    @Override
    public List getImages() {
        return adapter.getImages();
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return adapter.getSelectionManager();
    }

    /**
     * The page's data list is the current selection, not the full image list.
     */
    @Override
    public List getDataList() {
        return adapter.getSelectionManager().getSelected();
    }

    @Override
    protected void initChildren() {
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and its listener are created only once. A later call replaces the layout
        // manager but keeps the same adapter.
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity, null);
            adapter.attachViews(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new HeaderItemDecoration(activity, adapter, adapter));
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.refreshChecked();
        }
    }

    @Override
    public void updateEmptyView() {
        // layoutManager is non-null only after initChildren, which also creates the adapter.
        // Resetting the span count and notifying the whole data set re-lays out every cell, for
        // example when the setting changes from 3 to 4 columns.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAfterLoad() {
        // After a load the adapter is put straight into selection mode.
        if (adapter != null) {
            adapter.enterSelectionMode();
        }
    }

    @Override
    public View getCurrentItemView() {
        View view = null;
        // The activity's mode value is used as an adapter position, and a negative value means
        // there is no current item. The result is null when that position has no bound view
        // holder, for example when it is scrolled off screen.
        int mode = activity.getMode();
        if (mode >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mode);
            if (holder != null) {
                view = holder.itemView;
            }
        }
        return view;
    }

    @Override
    protected Object getInitialData() {
        // Both branches group the flat image list with AlbumHelper.groupImages, so onDataLoaded
        // always receives grouped data.
        if (isPrivacyAlbum()) {
            return AlbumHelper.groupImages(AlbumOrderStore.getInstance().getPrivacyImages(true));
        } else {
            return AlbumHelper.groupImages(AlbumOrderStore.getInstance().getImagesByBucket(group.getBucketName()));
        }
    }

    @Override
    protected void onDataLoaded(Object param2) {
        List entities = (List) param2;
        // The privacy album stays open even when it is empty, while an empty bucket album closes
        // its activity without touching the adapter.
        if (!isPrivacyAlbum() && entities.isEmpty()) {
            activity.finish();
            return;
        }
        adapter.setItems(entities);
        recyclerView.setEmptyView(emptyView);
        if (selectable) {
            // one-time scroll to the configured end of the list
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                selectable = false;
            });
        }
        ((AlbumPrivacyActivity) activity).updateTitle(adapter.countImages());
        // Ends any pull-to-refresh spinner once the new data is set.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

}
