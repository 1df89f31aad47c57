package app.gallery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-selection of albums and groups, the sibling of SelectionManager2 (which holds images).
 * The selection keeps its order; setting an item removes it first and appends it when selected.
 */
public class SelectionManager {

    private final List selected = new ArrayList();

    private SelectionListener listener;

    private boolean selectMode;

    public interface SelectionListener {
        void onCountChanged(int count);

        void onSelectionModeChanged(boolean selecting);
    }

    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    public void setGroupListener(SelectionListener selectionListener) {
        setListener(selectionListener);
    }

    public List getSelected() {
        return this.selected;
    }

    /**
     * The selected groups, in selection order.
     */
    public List getGroups() {
        return this.selected;
    }

    public boolean isSelected(Object item) {
        return item != null && this.selected.contains(item);
    }

    public void setSelected(Object item, boolean select) {
        this.selected.remove(item);
        if (select) {
            this.selected.add(item);
        }
        notifyCountChanged();
    }

    public void clearSelection() {
        this.selected.clear();
        notifyCountChanged();
    }

    /**
     * Replaces the selection with every item of list.
     */
    public void selectAll(List list) {
        replaceSelected(list);
    }

    public void setSelectedItems(List list) {
        replaceSelected(list);
    }

    public void replaceSelected(List list) {
        List items = new ArrayList(list);
        this.selected.clear();
        this.selected.addAll(items);
        notifyCountChanged();
    }

    /**
     * Keeps only selected items that also appear in list, in selection order.
     */
    public void retainSelected(List list) {
        Set set = new HashSet(list);
        List items = new ArrayList();
        for (Object item : this.selected) {
            if (set.contains(item)) {
                items.add(item);
            }
        }
        replaceSelected(items);
    }

    /**
     * New data for the list the selection is made from: selected items no longer in it are dropped.
     */
    public void refreshData(List list) {
        retainSelected(list);
    }

    public void setGroups(List list) {
        if (this.selectMode) {
            retainSelected(list);
        }
    }

    public void notifyCountChanged() {
        SelectionListener l = this.listener;
        if (l != null) {
            l.onCountChanged(this.selected.size());
        }
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Leaving selection mode clears the selection without a count notice.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            this.selected.clear();
        }
        SelectionListener l = this.listener;
        if (l != null) {
            l.onSelectionModeChanged(selectMode);
        }
    }

    public boolean isSelecting() {
        return isSelectMode();
    }

    public void setSelecting(boolean selecting) {
        setSelectMode(selecting);
    }

    public boolean isSelectionMode() {
        return isSelectMode();
    }

    public void setSelectionMode(boolean selectionMode) {
        setSelectMode(selectionMode);
    }
}
