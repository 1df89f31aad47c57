package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * An edited image was saved, either over its source (update) or as a new file.
 */
public class EditInsertEvent {
    private final ImageEntity entity;
    private final boolean update;

    public EditInsertEvent(ImageEntity entity, boolean update) {
        this.entity = entity;
        this.update = update;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isUpdate() {
        return update;
    }
}
