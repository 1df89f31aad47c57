/*
 * Carries the deleted images to subscribers as the list given to the constructor.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Items were deleted.
 */
public class DataDeleteEvent {
    private final List<ImageEntity> list;

    public DataDeleteEvent(List<ImageEntity> list) {
        this.list = list;
    }

    public List<ImageEntity> getList() {
        return list;
    }
}
