/*
 * Background job that loads the current group's sorted images with GalleryConfig.MEDIA_MODE_IMAGES
 * and posts them to the activity on the UI thread.
 */
package com.prisario.gallery.activity;

import app.common.GalleryConfig;

import app.gallery.AlbumHelper;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

class LoadGroupTask implements Runnable {
    final CollageSelectActivity activity;

    LoadGroupTask(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads the group when run, so the latest selectGroup choice is used.
        final List<ImageEntity> images = AlbumHelper.getSortedImages(CollageSelectActivity.getCurrentGroup(this.activity), GalleryConfig.MEDIA_MODE_IMAGES);
        this.activity.runOnUiThread(() -> CollageSelectActivity.onGroupImagesLoaded(LoadGroupTask.this.activity, images));
    }
}
