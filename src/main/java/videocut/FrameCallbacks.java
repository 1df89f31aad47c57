package videocut;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Turns a frame taken from the video into a thumbnail of the slot's size.
 */
public final class FrameCallbacks {

    private FrameCallbacks() {
    }

    /**
     * The frame is cut to the slot's shape from its centre and scaled to the slot; a frame that
     * could not be read gives no thumbnail.
     */
    public static void handleFrame(FrameLoader.FrameListener listener, int position, ImageEntity entity, Bitmap frame, float progress, int frameWidth, int frameHeight) {
        if (frame == null) {
            return;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, frameWidth, frameHeight);
        listener.onThumbnailLoaded(position, entity, thumbnail);
    }
}
