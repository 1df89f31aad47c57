/*
 * Builds a sectioned grid of saved albums and of images without a private path, with the images
 * grouped by AlbumHelper.groupImages before display. getInitialData fills a ListHolder that
 * onDataLoaded hands to a GalleryGroupAdapter. The same load also stores the albums in
 * AlbumHelper.groups and refreshes the activity's buttons. The adapter owns both selection
 * managers, which the base selection page reaches through the overridden getters, and
 * getSelectedImages expands selected groups into their images. EventBus handlers run on the main
 * thread only between attachTo and detachFrom, and they reload data, change span counts or adjust
 * padding.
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
import com.lb.library.CollectionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;
import app.gallery.adapter.GalleryGroupAdapter;

import java.util.ArrayList;
import java.util.Iterator;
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

public class SimpleImageGridPage extends AbstractSelectPage {
    /**
     * Protected, so subclasses and code in this package can use the adapter once initContent has
     * created it.
     */
    protected GalleryGroupAdapter adapter5;

    public SimpleImageGridPage(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(GroupRenamedEvent groupRenamedEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // This is skipped until initContent has created the layout manager.
        if (this.layoutManager != null) {
            // This uses the same span product as initContent; for example, 3 columns and a
            // getValidMode value of 2 give 6 spans.
            this.layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
            // Every row rebinds here, while the GridColumnsChangeEvent handler only calls
            // refreshChecked.
            this.adapter5.notifyDataSetChanged();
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
        // Left, top and right padding are reset to 0, and the float bottom value is truncated, so
        // 48.9 becomes 48.
        this.recyclerView.setPadding(0, 0, 0, (int) paddingBottomEvent.getPaddingBottom());
        this.recyclerView.setBottomPadding((int) paddingBottomEvent.getPaddingBottom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent privacySortChangeEvent) {
        reload();
    }

    /**
     * The host activity must be a MainActivity, or this cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecuritySetFinish(SecurityChangedEvent securityChangedEvent) {
        ((MainActivity) this.activity).updateButtons();
    }

    @Override
    protected List getGroupItems() {
        return this.adapter5.getImages();
    }

    @Override
    protected SelectionManager getSelectionManager() {
        return this.adapter5.getSelectionManager();
    }

    @Override
    protected SelectionManager2 getImageSelection() {
        return this.adapter5.getSelectModeManager();
    }

    @Override
    protected List getSelectedGroups() {
        return this.adapter5.getGroups();
    }

    @Override
    protected void setSelectAll(boolean selectAll) {
        this.adapter5.setAllSelected(selectAll);
    }

    @Override
    protected List getSelectedImages() {
        // The starting list is a copy of the individually selected images, so adding to it leaves
        // the selection manager untouched.
        ArrayList arrayList = new ArrayList(this.adapter5.getSelectModeManager().getSelected());
        // Groups are expanded only when at least one is selected.
        if (CollectionUtils.size(getSelectionManager().getGroups()) > 0) {
            // A copy of the group list is iterated so that the removal below does not modify the
            // selection manager's own list.
            ArrayList arrayList2 = new ArrayList(getSelectionManager().getGroups());
            Iterator it = arrayList2.iterator();
            // a selected group with album id 100 adds the images of loadImages(true)
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((GroupEntity) it.next()).getAlbumId() == 100) {
                    arrayList.addAll(AlbumOrderStore.getInstance().loadImages(true));
                    // Dropping that group from the copy keeps the loop below from also loading it
                    // by bucket; for example, groups [album 100, B] yield loadImages(true) plus
                    // B's bucket images.
                    it.remove();
                    // Only the first group with album id 100 is handled, and the scan stops there.
                    break;
                }
            }
            // Every other selected group adds all images of its bucket. Nothing is deduplicated against
            // the images already collected.
            for (GroupEntity groupEntity : (List<GroupEntity>) arrayList2) {
                arrayList.addAll(AlbumOrderStore.getInstance().loadImagesByBucket(groupEntity.getBucketName(), false));
            }
        }
        return arrayList;
    }

    @Override
    public void exitSelectionMode() {
        this.adapter5.deselectAll();
    }

    @Override
    protected void initContent() {
        // Only adapter creation and listener wiring are guarded. The drag helper, layout manager,
        // span lookup and header decoration are created again on each call.
        if (this.adapter5 == null) {
            this.adapter5 = new GalleryGroupAdapter(this.activity);
            this.adapter5.bindSlidingLayout(this.slidingLayout);
            this.recyclerView.setAdapter(this.adapter5);
            this.adapter5.getSelectModeManager().setListener(this.selectionListener);
            this.adapter5.getSelectionManager().setGroupListener(this.groupSelectionListener);
        }
        // The drag callback is given a predicate that marks which positions are group items.
        ItemDragCallback groupAdapter = new ItemDragCallback(i -> adapter5.isGroupItem(i));
        ItemTouchHelper touchHelper = new ItemTouchHelper(groupAdapter);
        touchHelper.attachToRecyclerView(this.recyclerView);
        // Long-press dragging is off on the callback, and the touch helper is passed to the
        // adapter together with the list.
        groupAdapter.setLongPressDragEnabled(false);
        this.adapter5.bindRecyclerView(this.recyclerView, touchHelper);
        // The span count is the column count times the getValidMode value, so that both divisions
        // in the lookup come out exact.
        this.layoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // With 3 columns and a value of 2 (6 spans), a section position fills the whole
                // row of 6.
                if (adapter5.isSectionPosition(i)) {
                    return layoutManager.getSpanCount();
                }
                if (adapter5.isGroupItem(i)) {
                    // A group item gets 6 / 2 = 3 spans, so two fit in a row.
                    return layoutManager.getSpanCount() / GridSettings.getInstance().getValidMode();
                }
                // An image gets 6 / 3 = 2 spans, so three fit in a row.
                return layoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
            }
        });
        this.recyclerView.addItemDecoration(new HeaderItemDecoration(this.activity, this.adapter5, this.adapter5));
    }

    @Override
    protected void handleSelectedAction() {
        this.adapter5.refreshChecked();
    }

    @Override
    protected void onSelectionChanged() {
        this.adapter5.refreshChecked();
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        super.attachTo(viewGroup);
        // Registration happens after the base attach. EventBus throws on a second registration, so
        // attachTo must alternate with detachFrom.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFrom() {
        // Unregistering before the base detach means no handler runs during teardown.
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public View getCurrentItemView() {
        RecyclerView.ViewHolder viewHolder;
        int mode = this.activity.getMode();
        // The activity's mode is treated as an adapter position. A negative value, a missing list
        // or an unbound position (for example, one that is off screen) all give null.
        if (mode >= 0 && this.recyclerView != null && (viewHolder = this.recyclerView.findViewHolderForAdapterPosition(mode)) != null) {
            return viewHolder.itemView;
        }
        return null;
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
            // This recomputes the same span product but only calls refreshChecked.
            this.layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
            this.adapter5.refreshChecked();
        }
    }

    @Override
    protected Object getInitialData() {
        ListHolder listHolder = new ListHolder();
        // All images are loaded with the false flag and kept as items. Only those whose private
        // path is null or empty go on to be grouped.
        listHolder.allImages = AlbumOrderStore.getInstance().loadImages(false);
        listHolder.emptyPathImages = new ArrayList<>();
        for (ImageEntity imageEntity : (List<ImageEntity>) listHolder.allImages) {
            if (TextUtils.isEmpty(imageEntity.getPrivatePath())) {
                listHolder.emptyPathImages.add(imageEntity);
            }
        }
        // The filtered images are grouped by AlbumHelper.groupImages instead of being sorted here.
        listHolder.groupedImages = AlbumHelper.groupImages(listHolder.emptyPathImages);
        listHolder.savedAlbums = AlbumHelper.getSavedAlbums();
        return listHolder;
    }

    @Override
    public boolean handleBack() {
        // Back is consumed only while in selection mode, where it clears the selection.
        if (!this.adapter5.getSelectModeManager().isSelectionMode()) {
            return false;
        }
        this.adapter5.deselectAll();
        return true;
    }

    @Override
    public int indexOf(ImageEntity imageEntity) {
        if (this.adapter5 == null || this.recyclerView == null) {
            // Returns 0 before the adapter or the list exists, and a negative index is returned
            // without scrolling.
            return 0;
        }
        int indexOfImage = this.adapter5.indexOfImage(imageEntity);
        if (indexOfImage >= 0) {
            this.recyclerView.scrollToPosition(indexOfImage);
        }
        return indexOfImage;
    }

    @Override
    public boolean isDraggable() {
        if (this.adapter5 == null) {
            return false;
        }
        // The page is draggable when the adapter holds at least one image or one group; null lists
        // count as empty.
        return (this.adapter5.getImages() != null && !this.adapter5.getImages().isEmpty()) || (this.adapter5.getGroups() != null && !this.adapter5.getGroups().isEmpty());
    }

    @Override
    protected void onDataLoaded(Object obj) {
        // getInitialData must return a ListHolder for this cast to succeed.
        ListHolder listHolder = (ListHolder) obj;
        this.items = listHolder.allImages;
        this.adapter5.setEntries(listHolder.savedAlbums, listHolder.groupedImages);
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
        // The static AlbumHelper.groups is replaced with the albums from this load.
        AlbumHelper.groups = listHolder.savedAlbums;
        this.recyclerView.setEmptyView(this.emptyView);
        ((MainActivity) this.activity).updateButtons();
        // Removing and then adding keeps at most one copy of the decoration, and removing one that
        // is absent does nothing.
        this.recyclerView.removeItemDecoration(this.spaceDecoration);
        // Spacing is added only when there are albums but no grouped images; for example, 2 albums
        // and 0 groups adds it, while 2 albums and 5 groups does not.
        if (listHolder.groupedImages.isEmpty() && !listHolder.savedAlbums.isEmpty()) {
            this.recyclerView.addItemDecoration(this.spaceDecoration);
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        // The PhotoAdapter is created on the first load only, then refreshed on each load.
        if (this.adapter == null) {
            this.adapter = new PhotoAdapter(this.activity);
        }
        this.adapter.refresh();
    }
}
