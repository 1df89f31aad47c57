/*
 * Export item callback. Before each item runs, it sets the entity's destination from its current
 * and original paths. After a successful item, it moves the entity to that destination, clears its
 * delete time, inserts it into AlbumDatabase, drops the old path from AlbumOrderStore and
 * announces the restored path.
 */
package app.common;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import listener.ItemOperationCallback;
import operation.OperationItem;
import storage.NamingUtils;
import store.AlbumOrderStore;
import task.MediaChangeNotifier;

class ExportImageCallback implements ItemOperationCallback {
    ExportImageCallback() {
    }

    @Override
    public void onItemFinished(Context context, OperationItem operationItem, boolean success) {
        if (success) {
            ImageEntity imageEntity = (ImageEntity) operationItem.getData();
            String oldPath = imageEntity.getFilePath();
            String newPath = imageEntity.getDestPath();
            imageEntity.setFilePath(newPath);
            // Zero replaces any delete time, such as the one moveImagesToTrash sets.
            imageEntity.setDeleteTime(0);
            AlbumDatabase.getInstance().insert(imageEntity);
            AlbumOrderStore.getInstance().remove(oldPath);
            MediaChangeNotifier.getInstance().notifyRestored(newPath, ImageCacheManager.getType(imageEntity));
        }
    }

    @Override
    public void onItemPrepare(Context context, OperationItem operationItem) {
        ImageEntity imageEntity = (ImageEntity) operationItem.getData();
        imageEntity.setDestPath(NamingUtils.getRestoreDest(imageEntity.getFilePath(), imageEntity.getOriginalPath()));
    }
}
