package image.async;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Renders a view into a new bitmap on the main thread before the task runs and reports the
 * result through the callback.
 */
public class CropTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Held weakly so a pending task does not keep the view alive.
     */
    private final WeakReference<View> viewRef;
    private final CropCallback callback;

    /**
     * Bitmap captured on the main thread in onPreExecute, or null if capture failed.
     */
    private Bitmap captured;

    public CropTask(View view, CropCallback callback) {
        this.viewRef = new WeakReference<>(view);
        this.callback = callback;
    }

    private Bitmap captureView() {
        final View view = viewRef.get();
        // RGB_565 has no alpha and uses two bytes per pixel. A zero width or height makes this
        // throw, which ends as a failure.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onPreExecute() {
        // Views may only be drawn on the main thread, so capture here rather than in the background.
        if (viewRef.get() == null) {
            return;
        }

        try {
            captured = captureView();
        } catch (Exception e) {
            Log.e("BitmapCropTask", "Error,  Bitmap crop failed:" + e.getMessage());
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (viewRef.get() == null) {
            Log.e("BitmapCropTask", "Error,  View is null");
            return null;
        }

        try {
            return captured;
        } catch (Exception e) {
            Log.e("BitmapCropTask", "Error,  Bitmap crop failed:" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread. Without a callback the result is dropped.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure();
            }
        }
    }
}
