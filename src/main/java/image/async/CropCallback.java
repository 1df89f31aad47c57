/*
 * Reports a task's result: a bitmap on success, otherwise a failure.
 */
package image.async;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap bitmap);
    void onFailure();
}
