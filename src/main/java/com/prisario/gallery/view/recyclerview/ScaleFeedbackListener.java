package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that shows a drag visibly: ItemDragCallback calls onScaleUp when the holder is
 * picked up and onScaleDown when it is dropped.
 */
public interface ScaleFeedbackListener {
    void onScaleUp();

    void onScaleDown();
}
