package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import util.FileUtils;

/**
 * Deletes the entity's file for good. A file that is already gone counts as deleted.
 */
public class ImageItem extends OperationItem {

    private final ImageEntity image;

    public ImageItem(ImageEntity image) {
        this.image = image;
    }

    @Override
    public Object getData() {
        return image;
    }

    @Override
    public String getPath() {
        return image.getFilePath();
    }

    @Override
    public String getDestPath() {
        return null;
    }

    @Override
    public boolean execute(Context context) {
        return FileUtils.delete(image.getFilePath(), false);
    }
}
