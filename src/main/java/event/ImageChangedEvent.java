/*
 * Holds the changed image and a flag saying whether screens should redraw, both fixed at creation.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * An image changed; refreshUi tells whether screens should redraw.
 */
public class ImageChangedEvent {
    private final ImageEntity entity;
    private final boolean refreshUi;

    private ImageChangedEvent(ImageEntity entity, boolean refreshUi) {
        this.entity = entity;
        this.refreshUi = refreshUi;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static ImageChangedEvent create(ImageEntity entity, boolean refreshUi) {
        return new ImageChangedEvent(entity, refreshUi);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isRefreshUi() {
        return refreshUi;
    }
}
