/*
 * Drives item drags through ItemTouchHelper. getMovementFlags decides for each holder whether it
 * may move and in which directions. onMove hands each swap to one receiver: a MoveListener if one
 * was set, otherwise an adapter that is a HeaderDecorationProvider, otherwise an ItemDragListener
 * adapter. It then shifts the row on screen. Pick-up and drop are reported to holders that are
 * ScaleFeedbackListeners, and the drop position goes to an ItemDragListener adapter. The optional
 * DragFilter gates both the dragged item and every drop target.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the items of a list or grid be dragged to another place. The adapter is told each move
 * (HeaderDecorationProvider / ItemDragListener) and the rows are moved on screen; a holder that
 * is a ScaleFeedbackListener is told when it is picked up and dropped.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    /** Whether the item at a position may be dragged, or be a drop place. */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    /** Told each move, when the caller keeps the order itself rather than the adapter. */
    public interface MoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    /**
     * May be null; then every position can be dragged and dropped onto.
     */
    private final DragFilter filter;
    private MoveListener moveListener;
    private boolean longPressDragEnabled = true;
    /**
     * When true, a GridLayoutManager gets only list-style directions instead of all four.
     */
    private boolean listMode;

    public ItemDragCallback(DragFilter filter) {
        this.filter = filter;
    }

    public ItemDragCallback(MoveListener moveListener) {
        // The cast picks the DragFilter constructor; a bare null would match both constructors.
        this((DragFilter) null);
        this.moveListener = moveListener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // A holder no longer bound to a position, or one the filter rejects, gets no flags and
        // cannot be picked up.
        if (position < 0 || (filter != null && !filter.canDrag(position))) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is itself a LinearLayoutManager, so in list mode a horizontal grid
        // falls through to the next branch.
        if (!listMode && layoutManager instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            // A horizontal list moves only sideways; the up and down flags are replaced, not added
            // to.
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The filter is checked on the target, so a dragged item never swaps with a position the
        // filter refuses.
        if (from < 0 || to < 0 || (filter != null && !filter.canDrag(to))) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only the first matching receiver is told, so an adapter of both kinds gets one call per
        // move.
        if (moveListener != null) {
            moveListener.onItemMove(from, to);
        } else if (adapter instanceof HeaderDecorationProvider) {
            ((HeaderDecorationProvider) adapter).onItemMove(from, to);
        } else if (adapter instanceof ItemDragListener) {
            ((ItemDragListener) adapter).onItemMove(from, to);
        } else {
            // With no receiver to reorder the data, the move is refused and the row stays put.
            return false;
        }
        // The screen is moved only after the data has moved, so both agree on every position.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ScaleFeedbackListener) {
            ScaleFeedbackListener listener = (ScaleFeedbackListener) viewHolder;
            listener.onScaleUp();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ScaleFeedbackListener) {
            ScaleFeedbackListener listener = (ScaleFeedbackListener) viewHolder;
            listener.onScaleDown();
        }
        // The adapter hears the position the item ended at; a MoveListener gets no end call.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemDragListener) {
            ((ItemDragListener) adapter).onDragEnd(viewHolder.getAdapterPosition());
        }
    }
}
