package app.task;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import operation.FileMover;
import operation.MoveItem;

/**
 * Copies the entity's file to its target path; the source stays. A file already at the target is
 * replaced (the caller chose to overwrite it).
 */
public class CopyTask extends MoveItem {

    public CopyTask(ImageEntity image) {
        super(image);
    }

    @Override
    public boolean execute(Context context) {
        return FileMover.copy(getPath(), getDestPath(), true);
    }
}
