/*
 * Backs a full-screen preview pager with one page per ImageEntity. Each page shows GIFs and SVGs
 * in a PhotoView and everything else in a ScaleImageView. Outside the intent preview, a page whose
 * file looks empty or missing shows an error view instead. The "ROTATE" payload reloads a page's
 * image, and "RESET", sent by refreshItem, restores its zoom; other binds rebuild the page. Taps
 * reset the zoom, then either start playback for a video or toggle the host activity's controls.
 */
package app.gallery.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileUtil;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.RotateListener;
import player.PlaybackController;
import util.FileUtils;
import app.image.ImageLoader;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.ImageViewHolder> {
    private final BaseActivity activity;
    /**
     * The caller's list, kept without copying; counts and lookups read it directly.
     */
    private final List<ImageEntity> items;
    /**
     * Given to every page's ScaleImageView to report rotation.
     */
    private final RotateListener listener;

    public PhotoPreviewAdapter(BaseActivity activity, List<ImageEntity> items, RotateListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bindImage(items.get(position));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void refreshItem(int index) {
        // Sent only when there are at least two items. The "RESET" payload makes bindPartial
        // restore the zoom instead of rebinding the page.
        if (items != null && items.size() > 1) {
            try {
                notifyItemChanged(index, "RESET");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns a new list of the entries whose isImage() is false, which onClick passes to the
     * player as its play list.
     */
    public List<ImageEntity> getVisibleImages() {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity image : items) {
            if (!image.isImage()) {
                result.add(image);
            }
        }
        return result;
    }

    public void bindPartial(ImageViewHolder holder, int imageIndex, List<Object> states) {
        // Only the first payload is checked. Example: ["RESET", "ROTATE"] resets the zoom and
        // ignores the rotate.
        if (!states.isEmpty() && "ROTATE".equals(states.get(0))) {
            holder.updateImage(items.get(imageIndex));
        } else if (!states.isEmpty() && "RESET".equals(states.get(0))) {
            // The scale view is reset only when it is shown and ready. Otherwise a visible
            // PhotoView goes back to zoom 1, and a page showing the error view is left alone.
            if (holder.scaleImage.getVisibility() == View.VISIBLE && holder.scaleImage.isReady()) {
                holder.scaleImage.resetScaleAndCenter();
            } else if (holder.photoView.getVisibility() == View.VISIBLE) {
                holder.photoView.setZoom(1.0f);
            }
        } else {
            // Empty or unknown payloads fall to the base adapter, which does a full bind through
            // onBindViewHolder(holder, position).
            super.onBindViewHolder(holder, imageIndex, states);
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position, List<Object> payloads) {
        bindPartial(holder, position, payloads);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.photoPreviewItem, parent, false));
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        View playButton;
        public ScaleImageView scaleImage;
        public PhotoView photoView;
        public ImageEntity image;

        ImageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds2.previewError);
            playButton = itemView.findViewById(ResourceIds2.previewPlay);
            playButton.setOnClickListener(this);
            // Called on the class, not on this holder's view, each time a holder is created.
            ScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
            scaleImage = itemView.findViewById(ResourceIds2.previewScaleImage);
            scaleImage.setOnClickListener(this);
            scaleImage.setImageRotateListener(listener);
            photoView = itemView.findViewById(ResourceIds2.previewPhotoView);
            photoView.setOnClickListener(this);
        }

        public View getPlayButton() {
            return playButton;
        }

        /**
         * Falls back to photoView whenever the scale view is not visible, including when the error
         * view is shown.
         */
        public View getVisibleView() {
            return scaleImage.getVisibility() == View.VISIBLE ? scaleImage : photoView;
        }

        public void recycle() {
        }

        /**
         * Stores the entity for clicks, then picks one of three layouts. The size test passes when
         * either the recorded size or the file length on disk is above 0, and the path must also
         * exist.
         */
        void bindImage(ImageEntity image) {
            this.image = image;
            // Outside the intent preview, an empty or missing file shows the error view instead
            boolean skipOverlay = activity instanceof PhotoPreviewIntentActivity
                || ((image.getSize() > 0 || new File(image.getFilePath()).length() > 0)
                    && FileUtils.exists(image.getFilePath()));
            if (skipOverlay) {
                container.setVisibility(View.GONE);
                // Only non-images get the play button.
                playButton.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
                if (FileUtil.isGifEntity(image) || FileUtil.isSvgEntity(image)) {
                    scaleImage.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    ImageLoader.loadPhoto(activity, image, photoView);
                } else {
                    scaleImage.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    ImageLoader.loadPreview(activity, image, scaleImage, photoView);
                    // Zoom is enabled only for still images, so video pages cannot be zoomed.
                    scaleImage.setZoomEnabled(image.isImage());
                }
            } else {
                container.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                scaleImage.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            }
        }

        void updateImage(ImageEntity image) {
            this.image = image;
            ImageLoader.loadPreview(activity, image, scaleImage, photoView);
        }

        @Override
        public void onClick(View v) {
            // Every click, including one on the play button, first animates the scale view back to
            // its minimum scale, centred on the middle of the source.
            scaleImage.animateScaleAndCenter(scaleImage.getMinScale(),
                new PointF(scaleImage.getSWidth() / 2.0f, scaleImage.getSHeight() / 2.0f));
            if (v.getId() == ResourceIds2.previewPlay) {
                // Unless the player's play mode is 2, playback starts with argument 0 and
                // VideoPlayActivity opens. In mode 2 it plays with argument 1 and opens no screen.
                if (PlaybackController.getInstance().getPlayerState().getPlayMode() != 2) {
                    PlaybackController.getInstance().play(getVisibleImages(), image, 0);
                    VideoPlayActivity.start(activity, true);
                } else {
                    PlaybackController.getInstance().play(getVisibleImages(), image, 1);
                }
                return;
            }
            // Host activities of any other type get no control toggle.
            if (activity instanceof BasePreviewActivity) {
                ((BasePreviewActivity) activity).previewLayout.toggleControls();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).togglePanels();
            }
        }
    }
}
