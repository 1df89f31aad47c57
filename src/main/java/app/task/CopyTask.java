package app.task;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import operation.FileMover;
import operation.OperationItem;

/**
 * Copies the entity's file to its target path; the source stays. A file already at the target is
 * replaced (the caller chose to overwrite it).
 */
public class CopyTask extends OperationItem {

    private final ImageEntity image;

    public CopyTask(ImageEntity image) {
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
        return image.getTargetPath();
    }

    @Override
    public boolean execute(Context context) {
        return FileMover.copy(getPath(), getDestPath(), true);
    }
}
