package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that shows a drag visibly: ItemDragCallback calls the start hooks when the
 * holder is picked up and the end hooks when it is dropped. A holder implements the pair it uses.
 */
public interface ScaleFeedbackListener {
    default void onScaleUp() {
    }

    default void onScaleDown() {
    }

    default void onScaleReset() {
    }

    default void onDragStart() {
    }

    default void onDragEnd() {
    }

    default void onPressed() {
    }

    default void onPressReleased() {
    }

    default void onPressStart() {
    }

    default void onPressEnd() {
    }
}
