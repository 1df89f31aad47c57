/*
 * Carries the inserted images to subscribers as the list given to the constructor.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Items were inserted.
 */
public class DataInsertEvent {
    private final List<ImageEntity> list;

    public DataInsertEvent(List<ImageEntity> list) {
        this.list = list;
    }

    public List<ImageEntity> getList() {
        return list;
    }
}
