/*
 * Loads a bitmap from a file or content Uri off the main thread, scaled down for the screen and
 * turned upright. doInBackground reads the bounds with decodeBounds, picks a power-of-two sample
 * size with calculateInSampleSize and decodes with decodeSampledBitmap. It then adds the EXIF
 * rotation from readExifRotation to the caller's rotation. Each step opens its own stream from the
 * content resolver. Any failure ends with null passed to the callback on the main thread, and a
 * context that has been collected also yields null.
 */
package image.async;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import util.IoUtils;
import util.ScreenUtils;

public class LoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final WeakReference<Context> contextRef;

    private final Uri uri;
    private final int rotation;
    private final LoadCallback callback;

    public LoadTask(Context context, Uri uri, int rotation, LoadCallback callback) {
        this.contextRef = new WeakReference<>(context);

        this.uri = uri;
        this.rotation = rotation;

        this.callback = callback;
    }

    private static int calculateInSampleSize(int actualW, int actualH, int reqW, int reqH) {

        int inSampleSize = 1;
        // Images over 10000 pixels on either side start at 2 before the loop runs.
        if (actualW > 10000 || actualH > 10000) {
            inSampleSize *= 2;
        }

        // Keep doubling the sample size while half the sampled size still exceeds the requested size
        if (actualH > reqH || actualW > reqW) {
            // Both halves must still exceed the request, e.g. 4000x6000 against 1080x1920 doubles
            // once (3000 > 1920, 2000 > 1080), then stops at 2 because 1500 is not above 1920.
            while ((actualH / 2) / inSampleSize > reqH && (actualW / 2) / inSampleSize > reqW) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int readExifRotation(Context context, Uri uri) {

        ExifInterface exifInterface = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                exifInterface = new ExifInterface(inputStream);
            }
        } catch (Exception e) {
            // Do nothing
        } finally {
            IoUtils.closeQuietly(inputStream); // Close quietly
        }

        if (exifInterface != null) {
            // A missing tag reads as 1 (normal); mirrored orientations and any read failure map to
            // 0.
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }

        return 0;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, BitmapFactory.Options options) {

        Bitmap bitmap = null;
        // Only OutOfMemoryError retries, after doubling inSampleSize on the shared options. Any
        // other exception returns null, and a null decode result ends the loop with null.
        while (true) {
            // A new stream is opened on every attempt
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                break; // Decoding succeeded
            } catch (Exception e) {
                return null; // Decoding failed
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            } finally {
                IoUtils.closeQuietly(inputStream); // Close quietly
            }
        }

        return bitmap;
    }

    public static BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        InputStream inputStream = null;
        BitmapFactory.Options options = null;
        try {
            // Start by reading the resource width and height without decoding the whole bitmap
            inputStream = context.getContentResolver().openInputStream(uri);
            options = new BitmapFactory.Options();
            // Fills outWidth and outHeight without allocating pixels; the flag is cleared
            // afterwards so the same options can drive the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inJustDecodeBounds = false;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream); // Close quietly
        }
        return options;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Context context = contextRef.get();
        if (context == null) {
            Log.e("BitmapLoadTask", "Error, context is null");
            return null;
        }
        // Check if the Uri is invalid
        else if (uri == null) {
            Log.e("BitmapLoadTask", "Error, Uri is null");
            return null;
        }
        // Check if the Uri scheme is valid
        else {
            String scheme = uri.getScheme();
            // Only file and content schemes pass; anything else, including a null scheme, fails.
            if (!ContentResolver.SCHEME_FILE.equals(scheme) && !ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Log.e("BitmapLoadTask", "Error, Invalid Uri scheme " + scheme);
                return null;
            }
        }

        BitmapFactory.Options options = decodeBounds(context, uri);
        if (options == null) {
            Log.e("BitmapLoadTask", "Error, Bitmap Options could not be decoded from the Uri: [" + uri + "]");
            return null;
        }

        // Calculate the appropriate sample size according to the screen size
        int w = ScreenUtils.getScreenWidth(context, true);
        int h = ScreenUtils.getScreenHeight(context, true);
        // The bounds come from decodeBounds, and the screen size is the target.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, w, h);

        Bitmap bitmap = decodeSampledBitmap(context, uri, options);
        // A null bitmap is only logged; later steps skip rotation and return null.
        if (bitmap == null) {
            Log.e("BitmapLoadTask", "Error, Bitmap could not be decoded from the Uri: [" + uri + "]");
        }

        int exifRotation = readExifRotation(context, uri);
        // Rotations add, e.g. a caller value of 270 plus EXIF 180 gives 450, which becomes 90
        // below.
        int totalRotation = rotation + exifRotation;

        Bitmap rotatedBitmap;
        if ((rotation != 0 || exifRotation != 0) && (bitmap != null)) {
            // Attempt to rotate the Bitmap according to the given rotation
            if (totalRotation >= 360) {
                totalRotation = totalRotation - 360;
            }
            Matrix m = new Matrix();
            // Pivots at the bitmap centre; the filter flag smooths the resampled pixels.
            m.setRotate(totalRotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else {
            // We don't need to rotate
            rotatedBitmap = bitmap;
        }

        // Recycles the unrotated source only when a new bitmap was made, so the returned bitmap is
        // never recycled.
        if (rotatedBitmap != bitmap) {
            // Release memory
            bitmap.recycle();
        }

        return rotatedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (callback != null) {
            // The result may be null on any failure path.
            callback.onBitmapLoaded(result);
        }
        super.onPostExecute(result);
    }
}
