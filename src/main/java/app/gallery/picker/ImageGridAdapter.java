/*
 * Backs the picker's photo grid with a private copy of the images and the picked list shared with
 * the activity. A full bind loads the thumbnail and draws the picked mark. refresh rebinds every
 * cell with a payload, so only the mark is redrawn and no thumbnail is reloaded. Clicks look up
 * the holder's current position, then call selectImage for the cell or showPreview with a copy of
 * the whole list for the zoom button.
 */
package app.gallery.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageList;
import app.image.ImageLoader;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of the collage picker. A tap on a cell picks the photo through the activity's
 * selectImage, the zoom button opens it in the preview; each cell shows how many times its photo
 * stands in the picked list (a check mark when the picker is not in select mode).
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridHolder> {
    private final CollageSelectActivity activity;
    /**
     * This adapter only reads the picked list, when it draws the marks.
     */
    private final ImageList selection;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGridAdapter(CollageSelectActivity activity, ImageList selection) {
        this.activity = activity;
        this.selection = selection;
    }

    public void setData(List<ImageEntity> data) {
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the picked marks after the picked list changed.
     */
    public void refresh() {
        // Any non-empty payload takes the mark-only path in onBindViewHolder, and the "check"
        // value itself is never inspected.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public int indexOf(ImageEntity image) {
        // Returns -1 when the image is not in the grid; entries are matched by equals.
        return images.indexOf(image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.collage_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position, List<Object> payloads) {
        // With no payloads the full bind runs; with payloads only the mark changes.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindCheck(images.get(position));
        }
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        ImageEntity image = images.get(position);
        ImageLoader.loadThumbnail(activity, image, holder.imageView);
        holder.bindCheck(image);
    }

    @Override
    public void onViewRecycled(GridHolder holder) {
        // Cancels the pending thumbnail load so that a reused cell cannot show the previous image.
        ImageLoader.clear(activity, holder.imageView);
    }

    class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView countView;

        GridHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds2.collage_grid_image);
            countView = itemView.findViewById(ResourceIds2.collage_grid_count);
            itemView.findViewById(ResourceIds2.collage_grid_preview).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bindCheck(ImageEntity image) {
            int count = 0;
            // Counts every equal entry, so a photo picked twice shows 2 in select mode.
            for (ImageEntity picked : selection.getEntities()) {
                if (picked.equals(image)) {
                    count++;
                }
            }
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // For example, a photo picked three times shows "3" in select mode, while outside
            // select mode the check character is shown whatever the count.
            countView.setText(activity.isSelectMode() ? String.valueOf(count) : "\u2713");
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder that is being removed or is not yet laid out reports a negative position,
            // and such taps are dropped.
            if (position < 0 || position >= images.size()) {
                return;
            }
            // The whole cell and the zoom button share this listener, and the clicked view tells
            // them apart.
            if (v == itemView) {
                activity.selectImage(images.get(position));
            } else {
                // A copy is passed so that a later setData does not change the preview's list.
                activity.showPreview(new ArrayList<>(images), position);
            }
        }
    }
}
