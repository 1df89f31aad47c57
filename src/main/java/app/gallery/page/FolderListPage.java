/*
 * Displays the entries of a GroupDirectory as a single vertical list. It is backed by a
 * GroupAdapter2 built with the base page's item touch helper, selection manager and mode. The base
 * class calls setupHeader and setupList to build the view, and it calls bindItems or replaceItems
 * to push data into the adapter. refreshUi records the first laid-out child's position and top
 * offset in the directory, and onDirectoryReady scrolls back to them. Data, sort and SD-logo
 * events are received only between attachTo and detachFrom.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.GroupAdapter2;
import app.resources.R;

import java.util.List;

import event.DataChangeEvent2;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.MediaRefreshEvent;
import event.SDLogoChangeEvent;
import event.UpdateEvent;

public class FolderListPage extends AbstractGroupPage {
    private LinearLayoutManager layoutManager;
    private GroupAdapter2 adapter4;

    public FolderListPage(BaseActivity baseActivity, GroupDirectory groupDirectory, int n) {
        super(baseActivity, groupDirectory, n);
    }

    public FolderListPage(BaseActivity baseActivity, GroupDirectory groupDirectory, int n, int n2) {
        super(baseActivity, groupDirectory, n, n2);
    }
        
    @Override
    public List getItems() {
        return adapter4.getItems();
    }

    @Override
    protected boolean canSelectItem(int n) {
        // An item can be selected only when the adapter reports it as draggable.
        return this.adapter4.isDraggable(n);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SDLogoChangeEvent sdLogoChangeEvent) {
        // adapter4 stays null until setupList runs, so an event that arrives before then is
        // ignored.
        if (this.adapter4 != null) {
            this.adapter4.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(UpdateEvent updateEvent) {
        this.reload();
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        // EventBus rejects a second registration of the same object, so each attachTo needs a
        // matching detachFrom before the next one.
        EventBus.getDefault().register(this);
        super.attachTo(viewGroup);
    }

    @Override
    protected void bindItems(List items) {
        this.adapter4.setSourceList(items);
    }

    @Override
    public void detachFrom() {
        // Unregistering before the base teardown means no handler runs on a page that is half
        // detached.
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    protected void setupHeader() {
        // Item spacing comes from a dimension resource, truncated from float pixels to int.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration((int) this.activity.getResources().getDimension(R.dimen.itemSpace)));
    }

    @Override
    protected void setupList() {
        this.adapter4 = new GroupAdapter2(this.activity, this.itemTouchHelper, this.recyclerView, this.selectionManager, this.mode);
        this.adapter4.setHasStableIds(false);
        // Orientation 1 is RecyclerView.VERTICAL, and false keeps the items in normal,
        // non-reversed order.
        this.layoutManager = new LinearLayoutManager(this.activity, 1, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter4);
    }

    @Override
    protected void replaceItems(List items) {
        this.adapter4.replaceItems(items);
    }

    @Override
    protected void updateEmptyState() {
        this.adapter4.notifyCheckChanged();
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
        // Uses the position and offset stored by refreshUi; with the defaults of 0 and 0, it shows
        // the top of the list.
        this.layoutManager.scrollToPositionWithOffset(this.directory.getScrollPosition(), this.directory.getScrollOffset());
    }

    @Override
    public void refreshUi() {
        // The first laid-out child may be partly scrolled off, so its top can be negative, for
        // example -40.
        View child = this.layoutManager.getChildAt(0);
        int position = 0, top = 0;
        // If nothing is laid out yet, position 0 and offset 0 are recorded.
        if (child != null) {
            position = this.layoutManager.getPosition(child);
            top = child.getTop();
        }
        this.directory.setScrollPosition(position);
        this.directory.setScrollOffset(top);
    }
}
