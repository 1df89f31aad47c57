package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import source.ImageSource;

/**
 * Renames a file or a folder: the entity's file to its destination path, or an ImageSource's path
 * to its destination. An existing destination is never replaced.
 */
public class SourceItem extends OperationItem {

    private final ImageEntity image;
    private final ImageSource source;

    public SourceItem(ImageEntity image) {
        this.image = image;
        this.source = null;
    }

    public SourceItem(ImageSource source) {
        this.image = null;
        this.source = source;
    }

    @Override
    public Object getData() {
        return image != null ? image : source;
    }

    @Override
    public String getPath() {
        return image != null ? image.getFilePath() : source.getPath();
    }

    @Override
    public String getDestPath() {
        return image != null ? image.getDestPath() : source.getDestPath();
    }

    @Override
    public boolean execute(Context context) {
        return FileMover.move(getPath(), getDestPath(), false);
    }
}
