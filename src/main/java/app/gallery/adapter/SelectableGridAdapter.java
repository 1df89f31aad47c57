/*
 * Adds selection, album reordering and a two-block layout on top of ImageGridAdapter2. The layout
 * is an optional album block (a title row plus one row per group) followed by a media title row
 * and media cells. It holds the state that subclass holders share: the activity and inflater, the
 * groups list, one selection manager for albums and one for media, the bound RecyclerView and drag
 * helper, and the slide fields. Positions come from groups alone in getItemViewType, and
 * subclasses supply the media entries through getImages.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.HeaderDecorationProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import store.AlbumOrderStore;

public abstract class SelectableGridAdapter extends ImageGridAdapter2 implements HeaderDecorationProvider, SlidingSelectLayout.SlidingSelectListener {
    protected BaseActivity activity;
    protected ItemTouchHelper dragListener;
    protected boolean fromLongPress;
    protected final List groups = new ArrayList();
    protected LayoutInflater inflater;
    /**
     * Slide start position recorded by onSlideStart.
     */
    protected int lastPosition;
    /**
     * State applied to media cells during a slide. onSlideStart sets it to the inverse of the
     * start cell's state.
     */
    protected boolean pendingSelectState = false;
    protected RecyclerView recyclerView;
    protected SelectionManager selectionManager;
    protected SelectionManager2 selectModeManager;

    @Override
    public abstract List getImages();

    /**
     * Turns on select mode in each manager if needed. It then selects every group and every entry
     * from getImages, or clears both selections, and refreshes the checkmarks.
     */
    public void setAllSelected(boolean selected) {
        if (!this.selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }
        if (!selected) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.selectAll(this.groups);
        }
        if (!this.selectModeManager.isSelectMode()) {
            this.selectModeManager.setSelectMode(true);
        }
        if (!selected) {
            this.selectModeManager.clearSelection();
        } else {
            this.selectModeManager.selectAll(getImages());
        }
        refreshChecked();
    }

    public List getGroups() {
        return this.groups;
    }

    public SelectionManager getSelectionManager() {
        return this.selectionManager;
    }

    public SelectionManager2 getSelectModeManager() {
        return this.selectModeManager;
    }

    public boolean isGroupItem(int position) {
        return getItemViewType(position) == 1;
    }

    protected boolean isValidPosition(int position) {
        return position < this.groups.size() && position > -1;
    }

    /**
     * Must run before the list is used, because long presses and slide callbacks use recyclerView
     * and dragListener without null checks.
     */
    public void bindRecyclerView(RecyclerView recyclerView2, ItemTouchHelper dragListener2) {
        this.recyclerView = recyclerView2;
        this.dragListener = dragListener2;
    }

    public void selectAll() {
        // Calls only setSelectMode on both managers and refreshes; setAllSelected is the method
        // that marks entries.
        this.selectModeManager.setSelectMode(true);
        this.selectionManager.setSelectMode(true);
        refreshChecked();
    }

    public void deselectAll() {
        this.selectModeManager.setSelectMode(false);
        this.selectionManager.setSelectMode(false);
        refreshChecked();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drag positions are adapter positions, and subtracting 1 skips the album title row at
        // position 0. Moves that start or end outside the album block are ignored. Example:
        // dragging from 3 to 1 gives indices 2 and 0, swapping (2,1) and then (1,0) to move that
        // album to the front.
        final int fromAdapterPosition = fromPosition - 1;
        final int toAdapterPosition = toPosition - 1;
        if (isValidPosition(fromAdapterPosition) && isValidPosition(toAdapterPosition)) {
            if (fromAdapterPosition < toAdapterPosition) {
                int i = fromAdapterPosition;
                while (i < toAdapterPosition) {
                    Collections.swap(this.groups, i, i + 1);
                    i++;
                }
            } else if (fromAdapterPosition > toAdapterPosition) {
                for (int i2 = fromAdapterPosition; i2 > toAdapterPosition; i2--) {
                    Collections.swap(this.groups, i2, i2 - 1);
                }
            }
            // The new order is saved on a background executor, and private folder sort type 4 is
            // stored.
            executor.BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AlbumOrderStore.getInstance().saveOrder(SelectableGridAdapter.this.groups);
                    AppSettings.getInstance().setPrivateFolderSortType(4);
                }
            });
        }
    }

    @Override
    public boolean isSectionPosition(int position) {
        return getItemViewType(position) == 2 || getItemViewType(position) == 3;
    }

    @Override
    public boolean isSectionType(int viewType) {
        return viewType == 2 || viewType == 3;
    }

    // 2: album section title, 1: album, 3: image section title, 4: image
    @Override
    public int getItemViewType(int position) {
        // Example with 3 albums: position 0 gives 2, positions 1 to 3 give 1, position 4 gives 3,
        // and 5 onward give 4. With no albums the offset stays 0, so position 0 is the media
        // title.
        int offset = 0;
        if (!this.groups.isEmpty()) {
            if (position == 0) {
                return 2;
            }
            if (position <= this.groups.size()) {
                return 1;
            }
            offset = this.groups.size() + 1;
        }
        if (position - offset == 0) {
            return 3;
        }
        return 4;
    }
}
