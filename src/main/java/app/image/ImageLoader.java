package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import util.DensityUtils;

/**
 * The one image loader of the app, on Glide: album covers, grid thumbnails, full-size previews,
 * remote icons and pictures, and cancelling a view's pending load.
 */
public class ImageLoader {
    private static final int THUMBNAIL_SIZE = 360;
    private static final int BITMAP_SIZE = 192;

    private ImageLoader() {
    }

    /**
     * Glide sets itself up on first use; this only warms it with the application context.
     */
    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }

    // ---- album covers

    public static void loadGroupCover(Context context, GroupEntity group, ImageView view) {
        String path = TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath();
        Glide.with(context).load(path)
                .signature(new ObjectKey(group.getSignatureKey()))
                .override(THUMBNAIL_SIZE)
                .centerCrop()
                .into(view);
    }

    public static void loadAlbumCover(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void loadGroup(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void loadCover(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void load(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    // ---- grid thumbnails (videos show a frame)

    public static void loadImage(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(image.getPath())
                .signature(new ObjectKey(image.getPath() + "_" + image.getLastModified() + "_" + image.getOrientation()))
                .override(THUMBNAIL_SIZE)
                .centerCrop()
                .into(view);
    }

    public static void loadThumbnail(Context context, ImageEntity image, ImageView view) {
        loadImage(context, image, view);
    }

    public static void load(Context context, ImageEntity image, ImageView view) {
        loadImage(context, image, view);
    }

    /**
     * A wide picture, whole, in the view.
     */
    public static void loadLandscape(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(image.getPath()).fitCenter().into(view);
    }

    /**
     * A tall picture, filling the view.
     */
    public static void loadPortrait(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(image.getPath()).centerCrop().into(view);
    }

    // ---- full-size

    /**
     * GIFs play and SVG/other formats Glide decodes are shown whole, without downsampling to a
     * thumbnail.
     */
    public static void loadPhoto(Context context, ImageEntity image, ImageView photoView) {
        Glide.with(context).load(image.getPath()).fitCenter().into(photoView);
    }

    /**
     * Images go to the tiled view at full resolution; videos (which it cannot decode) show their
     * frame in the fallback view instead.
     */
    public static void loadPreview(Context context, ImageEntity image, SubsamplingScaleImageView scaleView, ImageView fallback) {
        String path = image.getPath();
        if (image.isImage() && path != null && new File(path).exists()) {
            Glide.with(context).clear(fallback);
            scaleView.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
        } else {
            scaleView.recycle();
            Glide.with(context).load(path).fitCenter().into(fallback);
        }
    }

    /**
     * Blocks; call off the main thread. Null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, ImageEntity image) {
        try {
            return Glide.with(context).asBitmap().load(image.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .submit(BITMAP_SIZE, BITMAP_SIZE).get();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- remote pictures

    /**
     * The default icon shows while loading and when the address is missing or fails.
     */
    public static void loadIcon(ImageView view, String url, int defaultIcon) {
        Glide.with(view).load(url).placeholder(defaultIcon).error(defaultIcon).into(view);
    }

    /**
     * cornerDp: radius of the rounded corners in dp.
     */
    public static void load(Context context, String url, ImageView view, int cornerDp) {
        rounded(context, url, cornerDp).into(view);
    }

    /**
     * Sizes the picture to width/height = ratio at the given height before rounding its corners.
     */
    public static void loadWithRatio(Context context, String url, ImageView view, int cornerDp, float ratio, int height) {
        rounded(context, url, cornerDp).override((int) (height * ratio), height).into(view);
    }

    private static RequestBuilder<Drawable> rounded(Context context, String url, int cornerDp) {
        int radius = Math.max(1, DensityUtils.dp2px(context, cornerDp));
        return Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius));
    }

    // ---- cancel

    public static void clear(Context context, ImageView view) {
        Glide.with(context).clear(view);
    }

    public static void clearImage(Context context, ImageView view) {
        clear(context, view);
    }
}
