package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Moves the entity's file to its destination path (set before the item runs, in the item
 * callback's onItemPrepare or by the caller). A file already at the destination is replaced: the
 * callers pick free names (vault, trash, restore) or chose to overwrite (album import).
 */
public class MoveItem extends OperationItem {

    private final ImageEntity image;

    public MoveItem(ImageEntity image) {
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
        return image.getDestPath();
    }

    @Override
    public boolean execute(Context context) {
        return FileMover.move(getPath(), getDestPath(), true);
    }
}
