package com.prisario.gallery.view.recyclerview;

/**
 * Told by ItemDragCallback of each move while an item is dragged, and of where the drag ended.
 */
public interface ItemDragListener {
    default void onItemMove(int fromPosition, int toPosition) {
    }

    default void onDragEnd(int position) {
    }
}
