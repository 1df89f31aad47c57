/*
 * Displays the entries of a GroupDirectory in a grid whose column count comes from GridSettings.
 * It is backed by a GroupAdapter2 that receives the item touch helper, selection manager and mode
 * from the base page. The base class drives setup through setupHeader and setupList, and it
 * supplies data through bindItems and replaceItems, which are passed straight to the adapter.
 * Scroll state round-trips through the directory: refreshUi saves the first laid-out child's
 * position and top offset, and onDirectoryReady scrolls back to them. EventBus handlers run on the
 * main thread between attachTo and detachFrom, and they reload data or refresh the adapter.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.GridSettings;
import app.gallery.adapter.GroupAdapter2;
import app.resources.R;

import java.util.List;

import event.DataChangeEvent2;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.GridColumnsChangeEvent;
import event.MediaRefreshEvent;
import event.SDLogoChangeEvent;
import event.UpdateEvent;

public class FolderGridPage extends AbstractGroupPage {
    private GridLayoutManager layoutManager;
    private GroupAdapter2 adapter3;

    public FolderGridPage(BaseActivity baseActivity, GroupDirectory groupDirectory, int mode) {
        super(baseActivity, groupDirectory, mode);
    }

    public FolderGridPage(BaseActivity baseActivity, GroupDirectory groupDirectory, int scrollPosition, int scrollOffset) {
        super(baseActivity, groupDirectory, scrollPosition, scrollOffset);
    }
    @Override
    public List getItems() {
        return adapter3.getItems();
    }

    @Override
    protected boolean canSelectItem(int n) {
        // Selection is allowed for exactly the positions that the adapter reports as draggable.
        return this.adapter3.isDraggable(n);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(GridColumnsChangeEvent gridColumnsChangeEvent) {
        // layoutManager is only assigned in setupList, so the event is ignored if it arrives
        // before then.
        if (this.layoutManager != null) {
            // The new span count takes effect on the next layout of the existing items, without
            // recreating the adapter.
            this.layoutManager.setSpanCount(GridSettings.getInstance().getValidMode());
            this.adapter3.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SDLogoChangeEvent sdLogoChangeEvent) {
        // adapter3 is created in setupList, so this event is dropped if it arrives before then.
        if (this.adapter3 != null) {
            this.adapter3.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(UpdateEvent updateEvent) {
        this.reload();
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        // Registration must be paired with detachFrom, because EventBus throws on a second
        // registration of the same object.
        EventBus.getDefault().register(this);
        super.attachTo(viewGroup);
    }

    @Override
    protected void bindItems(List items) {
        this.adapter3.setSourceList(items);
    }

    @Override
    public void detachFrom() {
        // Unregistering before the base teardown stops events from reaching this page while it is
        // being detached.
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    protected void setupHeader() {
        // getDimension returns pixels as a float, and the cast truncates it; for example, 7.5 px
        // becomes 7.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration((int) this.activity.getResources().getDimension(R.dimen.itemSpace)));
    }

    @Override
    protected void setupList() {
        // The touch helper, recyclerView, selection manager and mode fields must already be set by
        // the base class when this runs.
        this.adapter3 = new GroupAdapter2(this.activity, this.itemTouchHelper, this.recyclerView, this.selectionManager, this.mode);
        this.adapter3.setHasStableIds(false);
        this.layoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getValidMode());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter3);
    }

    @Override
    protected void replaceItems(List items) {
        this.adapter3.replaceItems(items);
    }

    @Override
    protected void updateEmptyState() {
        this.adapter3.notifyCheckChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefreshEvent) {
        this.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(MediaRefreshEvent mediaRefreshEvent) {
        this.reload();
    }

    @Override
    public void onDirectoryReady() {
        // Restores what refreshUi stored; for example, position 12 with offset -30 places item 12
        // so that its top sits 30 px above the list's start edge.
        this.layoutManager.scrollToPositionWithOffset(this.directory.getScrollPosition(), this.directory.getScrollOffset());
    }

    @Override
    public void refreshUi() {
        // getChildAt(0) is the first laid-out child, which can be partly scrolled off, so its top
        // can be negative.
        View child = this.layoutManager.getChildAt(0);
        int position = 0, top = 0;
        // With no laid-out children, position 0 and offset 0 are saved, which means the top of the
        // list.
        if (child != null) {
            position = this.layoutManager.getPosition(child);
            top = child.getTop();
        }
        this.directory.setScrollPosition(position);
        this.directory.setScrollOffset(top);
    }
}
