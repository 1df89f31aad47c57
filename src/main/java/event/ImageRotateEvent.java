/*
 * Holds the rotated image and its modify time from before the rotation, both set once through
 * create.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * An image was rotated; lastModified is its modify time read before the change.
 */
public class ImageRotateEvent {
    private final ImageEntity image;
    private final long lastModified;

    private ImageRotateEvent(ImageEntity image, long lastModified) {
        this.image = image;
        this.lastModified = lastModified;
    }

    public static ImageRotateEvent create(ImageEntity image, long lastModified) {
        return new ImageRotateEvent(image, lastModified);
    }

    public ImageEntity getImage() {
        return image;
    }

    /**
     * Returns the same value as getImage, under the name the other events use.
     */
    public ImageEntity getEntity() {
        return image;
    }

    public long getLastModified() {
        return lastModified;
    }
}
