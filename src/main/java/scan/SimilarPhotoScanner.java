package scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds groups of similar photos. Each image gets a 64-bit difference hash (a 9x8 grey thumbnail,
 * one bit per pair of neighbouring pixels) and its average red, green and blue; two images whose
 * hashes differ in at most {@link #MAX_DISTANCE} bits and whose averages differ by at most
 * {@link #MAX_COLOR_DISTANCE} in each channel are similar, and an image joins the first group
 * holding a similar one.
 * Videos and unreadable files are skipped; only groups of two or more are reported.
 */
public class SimilarPhotoScanner {

    public interface ScanListener {
        /** Percentage of the images read. */
        void onProgressChanged(int progress);

        void onScanProgress(int completed, int total);

        /** The groups found, each an {@link ImageGroupEntity}; not called after cancel. */
        void onGroupsFound(List list);
    }

    static final int MAX_DISTANCE = 10;

    static final int MAX_COLOR_DISTANCE = 24;

    private volatile boolean cancelled;

    public void scan(Context context, List images, ScanListener listener) {
        cancelled = false;
        List<ImageEntity> photos = new ArrayList<>();
        if (images != null) {
            for (Object item : images) {
                if (item instanceof ImageEntity && ((ImageEntity) item).isImage()) {
                    photos.add((ImageEntity) item);
                }
            }
        }
        List<ImageGroupEntity> groups = new ArrayList<>();
        List<long[]> groupHashes = new ArrayList<>();
        int total = photos.size();
        int lastPercent = -1;
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                return;
            }
            ImageEntity image = photos.get(i);
            long[] hash = hash(image.getPath());
            if (hash != null) {
                int index = -1;
                for (int g = 0; g < groups.size(); g++) {
                    if (isSimilar(groupHashes.get(g), hash)) {
                        index = g;
                        break;
                    }
                }
                if (index < 0) {
                    ImageGroupEntity group = new ImageGroupEntity();
                    groups.add(group);
                    groupHashes.add(hash);
                    index = groups.size() - 1;
                }
                groups.get(index).getImages().add(image);
            }
            listener.onScanProgress(i + 1, total);
            int percent = (i + 1) * 100 / total;
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.onProgressChanged(percent);
            }
        }
        if (cancelled) {
            return;
        }
        List result = new ArrayList<>();
        for (ImageGroupEntity group : groups) {
            if (group.getImages().size() > 1) {
                result.add(group);
            }
        }
        listener.onGroupsFound(result);
    }

    public void cancel() {
        cancelled = true;
    }

    static boolean isSimilar(long[] a, long[] b) {
        if (Long.bitCount(a[0] ^ b[0]) > MAX_DISTANCE) {
            return false;
        }
        for (int i = 1; i < 4; i++) {
            if (Math.abs(a[i] - b[i]) > MAX_COLOR_DISTANCE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The difference hash of the image at path followed by its average red, green and blue, or null
     * when it cannot be decoded.
     */
    static long[] hash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 64 && options.outHeight / (sample * 2) >= 64) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long hash = 0;
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int pixel = small.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                hash <<= 1;
                if (grey(small.getPixel(x, y)) > grey(small.getPixel(x + 1, y))) {
                    hash |= 1;
                }
            }
        }
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        return new long[]{hash, red / 64, green / 64, blue / 64};
    }

    private static int grey(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
