/*
 * Shows saved albums together with images that have no private path, in a sectioned grid. Section
 * headers span the full width, album entries take a wider cell and single images a narrower one.
 * getInitialData builds a ListHolder from AlbumOrderStore and AlbumHelper; onDataLoaded pushes it
 * into a GroupedImageAdapter, publishes the albums to AlbumHelper.groups and updates the host
 * activity's buttons. Selection state lives in the adapter's two selection managers, which the
 * base selection page reaches through the overridden getters. EventBus handlers are active between
 * attachTo and detachFrom, and on the main thread they reload data, change span counts or adjust
 * bottom padding.
 */
package app.gallery.page;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.AppSettings;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;
import app.gallery.adapter.GroupedImageAdapter;

import java.util.ArrayList;
import java.util.List;

import event.ColumnsChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import event.DataUpdateEvent;
import event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.GridColumnsChangeEvent;
import event.GroupRenamedEvent;
import event.PaddingBottomEvent;
import event.PrivacySortChangeEvent;
import event.SecurityChangedEvent;
import store.AlbumOrderStore;
import app.ui.PhotoAdapter;

public class ImageGridPage extends AbstractSelectPage {
    private GroupedImageAdapter adapter2;

    public ImageGridPage(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    @Override
    public View getCurrentItemView() {
        RecyclerView.ViewHolder viewHolder;
        int mode = this.activity.getMode();
        // The activity's mode value is used as an adapter position. Null is returned when that
        // value is negative, when the list is absent, or when that position has no bound view
        // holder, for example because it is scrolled off screen.
        if (mode >= 0 && this.recyclerView != null && (viewHolder = this.recyclerView.findViewHolderForAdapterPosition(mode)) != null) {
            return viewHolder.itemView;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(GroupRenamedEvent groupRenamedEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        if (this.layoutManager != null) {
            // The span count is the column count times the getValidMode value, so that both group
            // cells and image cells divide it evenly; see the lookup in initContent.
            this.layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
            // A full data-set change makes every row rebind, whereas the GridColumnsChangeEvent
            // handler only calls refreshChecked.
            this.adapter2.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataUpdateEvent dataUpdateEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaddingBottom(PaddingBottomEvent paddingBottomEvent) {
        // The float padding is truncated to int, so 56.7 becomes 56, and the left, top and right
        // padding are reset to 0.
        this.recyclerView.setPadding(0, 0, 0, (int) paddingBottomEvent.getPaddingBottom());
        this.recyclerView.setBottomPadding((int) paddingBottomEvent.getPaddingBottom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent privacySortChangeEvent) {
        reload();
    }

    /**
     * The host activity must be a MainActivity, otherwise this cast throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecuritySetFinish(SecurityChangedEvent securityChangedEvent) {
        ((MainActivity) this.activity).updateButtons();
    }

    @Override
    public void exitSelectionMode() {
        // Leaving selection mode clears every selection held by the adapter.
        this.adapter2.deselectAll();
    }

    @Override
    protected List getGroupItems() {
        return this.adapter2.getImages();
    }

    @Override
    protected SelectionManager getSelectionManager() {
        return this.adapter2.getSelectionManager();
    }

    @Override
    protected SelectionManager2 getImageSelection() {
        return this.adapter2.getSelectModeManager();
    }

    @Override
    protected List getSelectedGroups() {
        return this.adapter2.getGroups();
    }

    @Override
    protected void setSelectAll(boolean selectAll) {
        this.adapter2.setAllSelected(selectAll);
    }

    @Override
    protected List getSelectedImages() {
        // The list starts as a copy of the individually selected images, so adding group contents
        // leaves the selection manager's own collection unchanged.
        ArrayList arrayList = new ArrayList(this.adapter2.getSelectModeManager().getSelected());
        // Each selected group adds every image stored under its bucket name, loaded with the false
        // flag; nothing is removed if an image was also picked individually.
        for (GroupEntity groupEntity : (List<GroupEntity>) getSelectionManager().getGroups()) {
            arrayList.addAll(AlbumOrderStore.getInstance().loadImagesByBucket(groupEntity.getBucketName(), false));
        }
        return arrayList;
    }

    @Override
    public int indexOf(ImageEntity imageEntity) {
        // Returns 0 before the adapter or the list exists. Otherwise it returns the adapter index
        // and scrolls there only when that index is non-negative.
        if (this.adapter2 == null || this.recyclerView == null) {
            return 0;
        }
        int indexOfImage = this.adapter2.indexOfImage(imageEntity);
        if (indexOfImage >= 0) {
            this.recyclerView.scrollToPosition(indexOfImage);
        }
        return indexOfImage;
    }

    @Override
    protected void initContent() {
        // Only the adapter and its listener wiring are guarded. The drag helper, layout manager,
        // span lookup and header decoration below are built on every call.
        if (this.adapter2 == null) {
            this.adapter2 = new GroupedImageAdapter(this.activity);
            this.adapter2.setSlidingLayout(this.slidingLayout);
            this.recyclerView.setAdapter(this.adapter2);
            this.adapter2.getSelectModeManager().setListener(this.selectionListener);
            this.adapter2.getSelectionManager().setGroupListener(this.groupSelectionListener);
        }
        // The callback receives a predicate that reports which positions hold group items.
        ItemDragCallback groupAdapter = new ItemDragCallback(i -> adapter2.isGroupItem(i));
        ItemTouchHelper touchHelper = new ItemTouchHelper(groupAdapter);
        touchHelper.attachToRecyclerView(this.recyclerView);
        // Long-press dragging is switched off on the callback, and the helper is handed to the
        // adapter together with the RecyclerView through bindRecyclerView.
        groupAdapter.setLongPressDragEnabled(false);
        this.adapter2.bindRecyclerView(this.recyclerView, touchHelper);
        // The total span count is a product, so both divisions in the lookup are exact; with 4
        // columns and a getValidMode value of 2, there are 8 spans.
        this.layoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Continuing that example, a section header takes all 8 spans.
                if (adapter2.isSectionPosition(i)) {
                    return ImageGridPage.this.layoutManager.getSpanCount();
                }
                if (adapter2.isGroupItem(i)) {
                    // A group item takes 8 / 2 = 4 spans, so two groups share a row.
                    return ImageGridPage.this.layoutManager.getSpanCount() / GridSettings.getInstance().getValidMode();
                }
                // Any other item is an image and takes 8 / 4 = 2 spans, so four fit in a row.
                return ImageGridPage.this.layoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
            }
        });
        this.recyclerView.addItemDecoration(new HeaderItemDecoration(this.activity, this.adapter2));
    }

    @Override
    protected void handleSelectedAction() {
        this.adapter2.refreshChecked();
    }

    @Override
    protected void onSelectionChanged() {
        this.adapter2.refreshChecked();
    }

    @Override
    protected void onDataLoaded(Object obj) {
        // This cast relies on getInitialData returning a ListHolder.
        ListHolder listHolder = (ListHolder) obj;
        this.items = listHolder.allImages;
        this.adapter2.setData(listHolder.savedAlbums, listHolder.emptyPathImages);
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
        // The static AlbumHelper.groups is replaced with the albums from this load.
        AlbumHelper.groups = listHolder.savedAlbums;
        this.recyclerView.setEmptyView(this.emptyView);
        ((MainActivity) this.activity).updateButtons();
        // Removing the decoration first means it is never added twice, and RecyclerView ignores
        // removal of a decoration it does not hold.
        this.recyclerView.removeItemDecoration(this.spaceDecoration);
        // Spacing is added only when exactly one of the two lists has content: images but no
        // albums, or albums but no images. When both are present or both are empty, it stays off.
        if ((!listHolder.emptyPathImages.isEmpty() && listHolder.savedAlbums.isEmpty()) || (listHolder.emptyPathImages.isEmpty() && !listHolder.savedAlbums.isEmpty())) {
            this.recyclerView.addItemDecoration(this.spaceDecoration);
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        // The PhotoAdapter is created lazily on the first load and refreshed on every load.
        if (this.adapter == null) {
            this.adapter = new PhotoAdapter(this.activity);
        }
        this.adapter.refresh();
    }

    @Override
    protected Object getInitialData() {
        ListHolder listHolder = new ListHolder();
        // Every image is loaded with the false flag, and the full list becomes items. Only images
        // whose private path is null or empty are shown in the grid.
        listHolder.allImages = AlbumOrderStore.getInstance().loadImages(false);
        listHolder.emptyPathImages = new ArrayList<>();
        for (ImageEntity imageEntity : (List<ImageEntity>) listHolder.allImages) {
            if (TextUtils.isEmpty(imageEntity.getPrivatePath())) {
                listHolder.emptyPathImages.add(imageEntity);
            }
        }
        // Only the filtered images are sorted, using the private-grid sort type and its reverse
        // flag from AppSettings.
        AlbumHelper.sortImages(listHolder.emptyPathImages, AppSettings.getInstance().getPrivateGridSortType(), AppSettings.getInstance().isPrivacyGridSortReverse());
        listHolder.savedAlbums = AlbumHelper.getSavedAlbums();
        return listHolder;
    }

    @Override
    public boolean handleBack() {
        // Back is consumed only in selection mode, where it clears the selection instead of
        // leaving the page.
        if (!this.adapter2.getSelectModeManager().isSelectionMode()) {
            return false;
        }
        this.adapter2.deselectAll();
        return true;
    }

    @Override
    public boolean isDraggable() {
        if (this.adapter2 == null) {
            return false;
        }
        // True when the adapter holds at least one image or at least one group; null lists count
        // as empty.
        return (this.adapter2.getImages() != null && !this.adapter2.getImages().isEmpty()) || (this.adapter2.getGroups() != null && !this.adapter2.getGroups().isEmpty());
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        super.attachTo(viewGroup);
        // Registration happens after the base attach, the reverse of detachFrom, which unregisters
        // first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefreshEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(GridColumnsChangeEvent gridColumnsChangeEvent) {
        if (this.layoutManager != null) {
            // This uses the same span formula as initContent but calls only refreshChecked instead
            // of a full data-set change.
            this.layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
            this.adapter2.refreshChecked();
        }
    }
}
