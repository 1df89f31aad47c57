/*
 * Tracks which images are selected, in the order they were chosen, and whether selection mode is
 * on. Most changes to the selection report the new count through onCountChanged, and
 * applySelection also fires onSelectionChanged. setSelectionMode pushes the mode to the attached
 * SlidingSelectLayout before reporting it; turning the mode off clears the selection without a
 * count report. Several methods are thin aliases of others, so screens using either name share the
 * same state.
 */
package app.gallery;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 列表选择管理器，维护已选中媒体集合并通知监听者。
 */
public class SelectionManager2 {

    /**
     * The newest selection comes last. setItemsSelected swaps in a new LinkedList, so any
     * reference to the old list from getSelected stops tracking the selection.
     */
    private List selected = new ArrayList();

    private SelectionListener listener;

    private boolean selectionMode;

    private SlidingSelectLayout slidingLayout;

    public interface SelectionListener {
        void onSelectionChanged();

        void onSelectionModeChanged(boolean selectionMode);

        void onCountChanged(int count);
    }
    private void notifySelectionChanged() {
        SelectionListener l = this.listener;
        if (l != null) {
            l.onSelectionChanged();
        }
    }


    /**
     * Keeps list1's order and drops anything equal to an item of list2, so ImageEntity's equals
     * and hashCode decide membership.
     */
    private List difference(List list1, List list2) {
        List difference = new LinkedList();
        Set set = new HashSet(list2);
        for (ImageEntity imageEntity : (List<ImageEntity>) list1) {
            if (!set.contains(imageEntity)) {
                difference.add(imageEntity);
            }
        }
        return difference;
    }

    /**
     * Removing first means that reselecting moves an item to the end: [A, B] with setSelected(A,
     * true) becomes [B, A].
     */
    public void setSelected(ImageEntity imageEntity, boolean select) {
        this.selected.remove(imageEntity);
        if (select) {
            this.selected.add(imageEntity);
        }
        notifyCountChanged();
    }

    /**
     * Drops every item of list from the selection, then appends them all when select is true, so they
     * become the newest in list order.
     */
    public void setItemsSelected(List list, boolean select) {
        List difference = difference(this.selected, list);
        this.selected = difference;
        if (select) {
            // Items that appear twice in list are added twice.
            difference.addAll(list);
        }
        notifyCountChanged();
    }

    public void clearSelection() {
        this.selected.clear();
        notifyCountChanged();
    }

    /**
     * This is the newest selection, because items are appended; it is null when nothing is
     * selected.
     */
    public ImageEntity getLastSelected() {
        if (this.selected.size() > 0) {
            return (ImageEntity) this.selected.get(this.selected.size() - 1);
        }
        return null;
    }

    public List getSelected() {
        return this.selected;
    }

    /**
     * An empty selection counts as all enabled, unlike isAllLocked and isAllFavorite, which return
     * false when empty.
     */
    public boolean allSelectedEnabled() {
        for (ImageEntity imageEntity : (List<ImageEntity>) this.selected) {
            if (!imageEntity.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }




    public boolean isSelected(ImageEntity imageEntity) {
        if (imageEntity == null) {
            return false;
        }
        return this.selected.contains(imageEntity);
    }


    /**
     * True when every item of list is selected, so an empty list gives true.
     */
    public boolean containsAllSelected(List list) {
        if (list == null) {
            return false;
        }
        return new HashSet(this.selected).containsAll(list);
    }

    public void notifyCountChanged() {
        SelectionListener selectionListener = this.listener;
        if (selectionListener != null) {
            selectionListener.onCountChanged(this.selected.size());
        }
    }

    /**
     * Keeps the selection's own order: selected [A, B, C] with list [C, A] leaves [A, C].
     */
    public void retainSelected(List list) {
        Set set = new HashSet(list);
        List imageList = new ArrayList();
        for (ImageEntity obj : (List<ImageEntity>) this.selected) {
            if (set.contains(obj)) {
                imageList.add(obj);
            }
        }
        replaceSelected(imageList);
    }

    public void setSlidingLayout(SlidingSelectLayout layout2) {
        this.slidingLayout = layout2;
    }


    /**
     * Clears before copying, so passing the live list from getSelected leaves the selection empty.
     */
    public void replaceSelected(List list) {
        this.selected.clear();
        this.selected.addAll(list);
        notifyCountChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        SlidingSelectLayout slidingSelectLayout = this.slidingLayout;
        if (slidingSelectLayout != null) {
            slidingSelectLayout.setSelectionMode(this.selectionMode);
        }
        // Leaving selection mode empties the selection without calling onCountChanged.
        if (!selectionMode) {
            this.selected.clear();
        }
        SelectionListener selectionListener = this.listener;
        if (selectionListener != null) {
            selectionListener.onSelectionModeChanged(this.selectionMode);
        }
    }


    /**
     * Same as setSelected, plus an onSelectionChanged call after the count report.
     */
    public void applySelection(ImageEntity imageEntity, boolean select) {
        this.selected.remove(imageEntity);
        if (select) {
            this.selected.add(imageEntity);
        }
        notifyCountChanged();
        notifySelectionChanged();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    /**
     * The same listener slot as {@link #setListener(SelectionListener)}, under the name some
     * screens write.
     */
    public void addListener(SelectionListener selectionListener) {
        setListener(selectionListener);
    }

    /**
     * The selected images, as {@link #getSelected()}.
     */
    public List getSelectedItems() {
        return getSelected();
    }

    public boolean isSelectMode() {
        return isSelectionMode();
    }

    public void setSelectMode(boolean selectMode) {
        setSelectionMode(selectMode);
    }

    /**
     * The selection becomes exactly the given list.
     */
    public void selectAll(List list) {
        replaceSelected(list);
    }

    /**
     * Drops selected items that are no longer in the reloaded list.
     */
    public void refreshData(List list) {
        retainSelected(list);
    }

    /**
     * The items the selection is drawn from: selected items missing from them are dropped.
     */
    public void setItems(List list) {
        retainSelected(list);
    }

    /**
     * The selection becomes exactly the given list.
     */
    public void setSelectedItems(List list) {
        replaceSelected(list);
    }

    /**
     * True when something is selected and every selected item is kept in the vault.
     */
    public boolean isAllLocked() {
        if (selected.isEmpty()) {
            return false;
        }
        for (Object item : selected) {
            if (!((ImageEntity) item).isPrivate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when something is selected and every selected item is a favourite.
     */
    public boolean isAllFavorite() {
        if (selected.isEmpty()) {
            return false;
        }
        for (Object item : selected) {
            if (!((ImageEntity) item).isFavorite()) {
                return false;
            }
        }
        return true;
    }
}
