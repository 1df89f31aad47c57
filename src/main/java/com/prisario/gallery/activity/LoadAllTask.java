/*
 * Background job that gathers the special albums, and every image from AlbumDatabase only when the
 * activity holds no photo list, then hands both to the activity on the UI thread through
 * onLoadResult.
 */
package com.prisario.gallery.activity;

import app.database.AlbumDatabase;

import app.gallery.AlbumHelper;

class LoadAllTask implements Runnable {
    final CollageSelectActivity activity;

    LoadAllTask(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CollageSelectActivity.LoadResult result = new CollageSelectActivity.LoadResult();
        result.groups = AlbumHelper.getSpecialAlbums(this.activity);
        if (CollageSelectActivity.getAllImages(this.activity) == null || CollageSelectActivity.getAllImages(this.activity).isEmpty()) {
            result.images = AlbumDatabase.getInstance().getAllImages();
        }
        this.activity.runOnUiThread(() -> CollageSelectActivity.onLoadResult(LoadAllTask.this.activity, result));
    }
}
