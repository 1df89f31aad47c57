package image.async;

import android.graphics.Bitmap;

/**
 * Called on the main thread with the decoded bitmap, or null when decoding failed.
 */
public interface LoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
