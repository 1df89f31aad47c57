/*
 * Draws a copy of the current section's title row over the top of a RecyclerView. For the first
 * visible child it finds the nearest section position at or before it, takes a holder for that
 * row's view type from the adapter, and binds it only when the position changes. It then measures
 * the row to the list's inner width and draws it at the top padding. When the next section's title
 * scrolls up under it, the drawn copy is shifted up by the overlap, and a data observer forces a
 * rebind after any change to the adapter.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the title row of the section being scrolled through pinned at the top of the list. The
 * title is the adapter's own section row (made and bound by the adapter), drawn over the list;
 * the next section's title pushes it up as it arrives. The provider tells which positions are
 * section titles.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerView.Adapter adapter;
    private final ImageItemProvider provider;
    /**
     * One holder per view type, created once and reused for every title of that type.
     */
    private final SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>();
    private RecyclerView.ViewHolder boundHolder;
    /**
     * Position last bound into boundHolder; NO_POSITION forces the next draw to bind again.
     */
    private int boundPosition = RecyclerView.NO_POSITION;

    public HeaderItemDecoration(Context context, RecyclerView.Adapter adapter, ImageItemProvider provider) {
        this.adapter = adapter;
        this.provider = provider;
        if (adapter != null) {
            // Any change to the data binds the pinned title again on the next frame.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    boundPosition = RecyclerView.NO_POSITION;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    onChanged();
                }
            });
        }
    }

    public HeaderItemDecoration(Context context, RecyclerView.Adapter adapter) {
        // Uses the adapter as its own provider when it implements ImageItemProvider; otherwise
        // there is no provider and no title is drawn.
        this(context, adapter, adapter instanceof ImageItemProvider ? (ImageItemProvider) adapter : null);
    }

    /** The section title position that a position belongs to, or NO_POSITION before the first title. */
    public int getHeaderPosition(int position) {
        if (provider == null) {
            return RecyclerView.NO_POSITION;
        }
        // Walks back from the position, clamped to the last item, to the nearest title. With
        // titles at 0 and 10, position 7 checks 7 down to 0 and returns 0. A NO_POSITION input
        // (-1) skips the loop.
        for (int p = Math.min(position, adapter.getItemCount() - 1); p >= 0; p--) {
            if (provider.isSectionPosition(p)) {
                return p;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Draws nothing for an empty list, or when the list now shows a different adapter.
        if (parent.getChildCount() == 0 || adapter == null || parent.getAdapter() != adapter) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        int headerPosition = getHeaderPosition(firstPosition);
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View header = getHeaderView(parent, headerPosition);
        int headerHeight = header.getHeight();
        int top = parent.getPaddingTop();
        // The next section's title, when it reaches the pinned one, pushes it up.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Only the first later title among the children matters; the loop stops there.
            if (position > headerPosition && provider.isSectionPosition(position)) {
                // Measured from the top of its decoration space, so a decoration above the next
                // title counts as part of that title.
                int childTop = child.getTop() - parent.getLayoutManager().getTopDecorationHeight(child);
                // For example, with padding 0, a title height of 40 and the next title's top at
                // 25, 25 < 40, so top becomes min(0, 25 - 40) = -15 and 15px of the pinned title
                // slide off.
                if (childTop < top + headerHeight) {
                    top = Math.min(top, childTop - headerHeight);
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private View getHeaderView(RecyclerView parent, int position) {
        int type = adapter.getItemViewType(position);
        RecyclerView.ViewHolder holder = holders.get(type);
        if (holder == null) {
            holder = adapter.createViewHolder(parent, type);
            holders.put(type, holder);
        }
        // Rebinding only when the holder or position differs avoids binding on every frame while
        // scrolling within one section.
        if (holder != boundHolder || position != boundPosition) {
            adapter.bindViewHolder(holder, position);
            boundHolder = holder;
            boundPosition = position;
        }
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Uses the row's fixed layout height when it has one and otherwise lets it take its
        // measured height; the width is exactly the list's width inside its padding.
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin because onDrawOver translates the canvas to the drawing spot; the
        // view is not added to the list here, so it must be measured and laid out by hand.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
