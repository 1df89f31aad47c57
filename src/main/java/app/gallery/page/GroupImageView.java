/*
 * Shows one album's images in a grid whose column count comes from GridSettings, and maps the
 * page's selection and edit calls onto a single ImageListAdapter. The base page is expected to
 * call initChildren first, which builds the layout manager and the adapter, then getInitialData,
 * then onDataLoaded. Private albums load their images directly. Any other album loads its bucket's
 * images and sorts them by its own sort type, or by the app-wide grid sort when it has none. Most
 * getters use the adapter without a null check, so they need initChildren to have run.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.gallery.adapter.ImageListAdapter;

import store.AlbumOrderStore;

import java.util.List;

public class GroupImageView extends AbstractGroupPage2 {
    private ImageListAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    public GroupImageView(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public int indexOf(ImageEntity item) {
        // Before the grid is built this returns 0 rather than a negative "not found" value, so
        // callers can't tell "not ready" from "first item".
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        final int position = adapter.indexOf(item);
        // Only a real match scrolls the grid; a negative position is returned to the caller
        // unchanged.
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    @Override
    public void exitSelectionMode() {
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setSelectionMode(editMode);
        }
    }

    @Override
    public List getImages() {
        return adapter.getImages();
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return adapter.getSelectionManager();
    }

    @Override
    public List getDataList() {
        return adapter.getSelectionManager().getSelected();
    }

    /**
     * The layout manager is rebuilt on every call so the current column count takes effect, but
     * the adapter is created only once. It keeps its images and selection, and the selection
     * listener is registered a single time.
     */
    @Override
    protected void initChildren() {
        gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new ImageListAdapter(activity, null);
            adapter.attachLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.refreshCheckStates();
        }
    }

    /**
     * Despite the name, this re-applies the configured column count to the existing grid and
     * redraws every cell, e.g. after the user changes the column setting.
     */
    @Override
    public void updateEmptyView() {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAfterLoad() {
        if (adapter != null) {
            adapter.enterSelectionMode();
        }
    }

    @Override
    public View getCurrentItemView() {
        // The activity's mode value is used directly as an adapter position; a negative mode, or a
        // row that is scrolled off screen and has no view holder, gives null.
        final int mode = activity.getMode();
        if (mode >= 0 && recyclerView != null) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(mode);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    @Override
    protected Object getInitialData() {
        if (isPrivacyAlbum()) {
            return AlbumOrderStore.getInstance().getPrivacyImages(true);
        } else {
            List list = AlbumOrderStore.getInstance().getBucketImages(group.getBucketName(), true);
            int sortType = 0;
            // A positive per-album sort type overrides the app-wide one, e.g. a type of 2 sorts by
            // that type using the album's own descending flag; 0 or below falls back to the global
            // grid sort and its reverse flag.
            if (group.getImageSortType() > 0) {
                sortType = group.getImageSortType();
                AlbumHelper.sortImages(list, sortType, group.isImageSortDesc());
            } else {
                sortType = AppSettings.getInstance().getPrivateGridSortType();
                AlbumHelper.sortImages(list, sortType, AppSettings.getInstance().isPrivacyGridSortReverse());
            }
            return list;
        }

    }

    @Override
    protected void onDataLoaded(Object data) {
        List<ImageEntity> imageEntities = (List<ImageEntity>) data;
        // An ordinary album left with no images closes the screen instead of showing an empty
        // grid; the private album stays open and shows its empty view.
        if (!isPrivacyAlbum() && imageEntities.isEmpty()) {
            activity.finish();
            return;
        }
        adapter.setImages(imageEntities);
        recyclerView.setEmptyView(emptyView);

        if (selectable) { // 首次加载后按配置滚动到列表末尾或顶部
            // The scroll is posted so it runs after the new images are laid out; clearing
            // selectable inside the post limits the jump to the first load.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                selectable = false;
            });
        }
        ((AlbumPrivacyActivity) activity).updateTitle(imageEntities.size());

        // Stops the pull-to-refresh spinner once the data is in place.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
