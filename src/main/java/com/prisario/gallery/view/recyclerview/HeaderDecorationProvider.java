package com.prisario.gallery.view.recyclerview;

/**
 * An adapter whose items can be reordered by dragging: ItemDragCallback tells it each move.
 */
public interface HeaderDecorationProvider {
    void onItemMove(int fromPosition, int toPosition);
}
