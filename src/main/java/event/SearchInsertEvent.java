/*
 * Carries images to subscribers; the constructor keeps the given list itself, not a copy, so later
 * changes to it show through.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Items were inserted while searching.
 */
public class SearchInsertEvent {
    private final List<ImageEntity> list;

    public SearchInsertEvent(List<ImageEntity> list) {
        this.list = list;
    }

    public List<ImageEntity> getList() {
        return list;
    }
}
