package app.gallery2;

import android.graphics.Bitmap;

/**
 * Supplies a bitmap on request.
 */
public interface BitmapProvider {
    /**
     * The contract does not say whether the bitmap is new or shared.
     */
    Bitmap getBitmap();
}
