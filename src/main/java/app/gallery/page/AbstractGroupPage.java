/*
 * A page that shows the entities of one group directory, with a loading animation, an empty view,
 * item dragging and a selection mode. The constructor inflates the views first and then builds the
 * drag helper and selection manager, because the second step uses the recycler and loading views
 * that the first one finds. Subclasses supply the header, list setup, binding and empty-state
 * handling. getInitialData picks which album helper supplies the list. onDataLoaded takes that
 * list, hides the loading animation, prunes the selection, updates whichever activity hosts the
 * page and scrolls to a remembered group. Selection changes are reported back to the host activity
 * through the SelectionListener callbacks.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.SelectionManager;

/**
 * Abstract methods called from the constructor, such as setupHeader and setupList, run before any
 * subclass field initializers, so overrides must not rely on subclass fields set by initializers.
 */
public abstract class AbstractGroupPage extends BaseAlbumPage implements SelectionManager.SelectionListener {
    protected LottieAnimationView loadingView;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;
    protected SelectionManager selectionManager;
    protected ItemTouchHelper itemTouchHelper;
    protected ItemDragCallback adapter;
    protected GroupDirectory directory;
    /**
     * Mode 1 enters selection as soon as the page is built, and mode 0 shows the group-operation
     * button fully opaque. In getInitialData, modes 1 and 2 load merged contents for group id 0.
     */
    protected int mode;
    protected int listType;

    protected abstract void setupList();

    protected int getLayoutId() {
        return ResourceIdsLarge.page_group;
    }

    protected abstract void setupHeader();

    protected abstract void bindItems(List<GroupEntity> list);

    protected abstract void replaceItems(List<GroupEntity> list);

    protected abstract boolean canSelectItem(int position);

    /**
     * Replaces the directory and reloads at once, so the next load uses the new group.
     */
    public void setDirectory(GroupDirectory groupDirectory) {
        this.directory = groupDirectory;
        reload();
    }

    protected abstract void updateEmptyState();

    public abstract List<GroupEntity> getItems();

    public abstract void refreshUi();

    public abstract void onDirectoryReady();

    /**
     * Delegates with mode 0, so the page starts outside selection and the group-operation button
     * is visible.
     */
    public AbstractGroupPage(BaseActivity activity, GroupDirectory directory, int listType) {
        this(activity, directory, 0, listType);
    }

    public AbstractGroupPage(BaseActivity activity, GroupDirectory directory, int mode, int listType) {
        super(activity);
        this.directory = directory;
        this.mode = mode;
        this.listType = listType;
        // initViews must run first, because initAdapter attaches the touch helper to recyclerView
        // and starts loadingView.
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        // The drag callback asks canSelectItem for each position, so subclasses decide which rows
        // may be dragged.
        this.adapter = new ItemDragCallback(this::canSelectItem);
        this.itemTouchHelper = new ItemTouchHelper(this.adapter);
        // Long-press dragging is off, so drags must be started explicitly through itemTouchHelper.
        this.adapter.setLongPressDragEnabled(false);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.playAnimation();
        this.selectionManager = new SelectionManager();
        // The listener is registered before setupList and enterSelection, so the callbacks from
        // entering selection in mode 1 already reach this page.
        this.selectionManager.setListener(this);
        setupList();
        if (this.mode == 1) {
            enterSelection();
        }
    }

    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(getLayoutId(), null);
        this.loadingView = (LottieAnimationView) this.rootView.findViewById(ResourceIds2.loading_view);
        this.recyclerView = (GalleryRecyclerView) this.rootView.findViewById(ResourceIds2.recycler_view);

        setupHeader();

        this.recyclerView.setScrollBarEnabled(false);
        this.emptyView = this.rootView.findViewById(ResourceIds2.empty_view);
        View btnMore = this.rootView.findViewById(ResourceIds2.group_operation);
        btnMore.setOnClickListener(this);
        // Outside mode 0 the button is transparent (alpha 0) but keeps its click listener.
        btnMore.setAlpha(this.mode == 0 ? 1.0f : 0.0f);
    }

    @Override
    public boolean hasHeader() {
        // This is false until initAdapter has created the manager, and afterwards it follows the
        // selecting flag.
        return this.selectionManager != null && this.selectionManager.isSelecting();
    }

    @Override
    public void exitSelectionMode() {
        // Only acts when selecting, so repeated back presses do not refresh the empty state again.
        if (this.selectionManager.isSelecting()) {
            this.selectionManager.setSelecting(false);
            updateEmptyState();
        }
    }

    /**
     * If needed this switches selection on, then true selects every entry from getItems and false
     * clears it. For example, setSelecting(false) while already selecting keeps the mode but
     * empties the selection.
     */
    public void setSelecting(boolean selectAll) {
        if (!this.selectionManager.isSelecting()) {
            this.selectionManager.setSelecting(true);
        }
        if (!selectAll) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.selectAll(getItems());
        }
        updateEmptyState();
    }

    public List<GroupEntity> getCheckedGroups() {
        return this.selectionManager.getSelected();
    }

    public List<GroupEntity> getSelectedEntities() {
        return getCheckedGroups();
    }

    /**
     * Returns the same list as getCheckedGroups, as does getSelectedEntities.
     */
    public List getSelectedItems3() {
        return getCheckedGroups();
    }

    public void updateItems(List<GroupEntity> items) {
        bindItems(items);
    }

    public void enterSelection() {
        this.selectionManager.setSelecting(true);
        updateEmptyState();
    }

    @Override
    public void onCountChanged(int count) {

        // The selected count goes to whichever of the two known host activities this page lives
        // in. Other hosts get no update.
        if (this.activity instanceof GroupListActivity) {
            ((GroupListActivity) this.activity).updateSelection(count);
        } else if (this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) this.activity).showCount(count);
        }

    }

    @Override
    public void onSelectionModeChanged(boolean selecting) {

        if (this.activity instanceof GroupListActivity) {
            ((GroupListActivity) this.activity).setEditMode(selecting);
        } else if (this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) this.activity).refreshTitle(selecting);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == ResourceIds2.group_operation) {
            // Opens the operation screen for the current directory's group with the same listType.
            GroupOperationActivity.startForGroup(this.activity, this.directory.getGroup(), this.listType);
        }
    }

    @Override
    protected Object getInitialData() {
        // Groups with id 0 load merged contents in modes 1 and 2.
        if (this.mode == 1 && this.directory.getGroup().getGroupId() == 0) {
            return AlbumHelper.getMergedAlbumContents(this.activity, this.directory.getGroup(), this.listType);
        }

        // Example: mode 2 with group id 0 takes merged contents, while mode 0 with group id 0
        // falls through to the child-images call below.
        if (this.mode == 2 && this.directory.getGroup().getGroupId() == 0) {
            return AlbumHelper.getMergedAlbumContents(this.activity, this.directory.getGroup(), this.listType);
        }

        return AlbumHelper.getAlbumChildrenImages(this.activity, this.directory.getGroup(), this.listType);
    }

    @Override
    public boolean handleBack() {
        if (this.selectionManager.isSelecting()) {
            exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The data is cast without a check, so getInitialData must return a List of GroupEntity.
        List<GroupEntity> groups = (List<GroupEntity>) data;

        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
        replaceItems(groups);

        // Only mode 0 prunes the selection to entries still in the new list. If the list is now
        // empty, it leaves selection mode, so no empty selection stays open.
        if (this.selectionManager.isSelecting() && this.mode == 0) {
            this.selectionManager.retainSelected(groups);
            if (groups.isEmpty())
                exitSelectionMode();
        }

        if (this.activity instanceof GroupListActivity) {
            ((GroupListActivity) this.activity).setMenuButtonVisible(!groups.isEmpty());
            ((GroupListActivity) this.activity).updateItemCount(groups.size());
            ((GroupListActivity) this.activity).updateTitle();
        } else if (this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) this.activity).updateTitle();
        }

        // The empty view is attached after replaceItems, so it reflects the new list.
        this.recyclerView.setEmptyView(this.emptyView);

        // The host activity must be a BaseGroupActivity, or this cast throws ClassCastException.
        GroupEntity currentGroup = ((BaseGroupActivity) this.activity).getCurrentGroup();
        if (currentGroup != null) {
            // If the remembered group is no longer in the list, indexOf gives -1 and no scroll
            // happens, but the remembered group is still cleared.
            int position = groups.indexOf(currentGroup);
            if (position > -1)
                this.recyclerView.scrollToPosition(position);
            ((BaseGroupActivity) this.activity).setCurrentGroup(null);
            // Returning here skips the pending-directory step for this load, so onDirectoryReady
            // waits for a later load without a remembered group.
            return;
        }

        if (this.directory.isPending()) {
            onDirectoryReady();
            // The pending flag is cleared after onDirectoryReady, so the callback runs once per
            // pending state.
            this.directory.clearPending();
        }
    }
}
