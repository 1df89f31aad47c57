package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Media changed; type tells what happened (0 refresh, 1 hidden, 2 renamed, 3 rotated, 4 moved,
 * 5 inserted, 6/7/8/10 removed from the current list), entity is the item concerned if known.
 */
public class DataRefreshEvent {
    public int type;
    private ImageEntity entity;

    public static DataRefreshEvent create(int type) {
        DataRefreshEvent event = new DataRefreshEvent();
        event.type = type;
        return event;
    }

    public static DataRefreshEvent create(int type, ImageEntity entity) {
        DataRefreshEvent event = create(type);
        event.entity = entity;
        return event;
    }

    public static DataRefreshEvent of(int type) {
        return create(type);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
