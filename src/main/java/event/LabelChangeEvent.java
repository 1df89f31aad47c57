/*
 * Holds the image whose label changed; instances come only from create, as the constructor is
 * private.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * The label of an image changed.
 */
public class LabelChangeEvent {
    private final ImageEntity entity;

    private LabelChangeEvent(ImageEntity entity) {
        this.entity = entity;
    }

    public static LabelChangeEvent create(ImageEntity entity) {
        return new LabelChangeEvent(entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
