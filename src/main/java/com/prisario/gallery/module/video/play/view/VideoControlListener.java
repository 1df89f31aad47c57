/*
 * Declares the calls that the player overlay makes on its screen: seek tracking and previews, lock
 * state, share, speed, tips, actions on an entity and short messages. isLocked is the only method
 * that returns a value.
 */
package com.prisario.gallery.module.video.play.view;

import com.prisario.gallery.entity.ImageEntity;

/**
 * What the player overlay asks of its screen.
 */
public interface VideoControlListener {
    void onSeekTracking(boolean tracking);

    void onSeekPreview(ImageEntity entity, int position);

    void setLocked(boolean locked, boolean showControls);

    boolean isLocked();

    void onShare();

    void onSpeedClick();

    void onTipsClick(int type, boolean showMessage, boolean apply);

    void onEntityAction(ImageEntity entity);

    void showModeMessage(String message);

    void showSpeedMessage(String message);
}
