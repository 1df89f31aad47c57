/*
 * Shows a grid of image URIs, with an add cell at the end while there are fewer than five images.
 * setUris fills the list and appends the shared placeholder when needed. Each ImageViewHolder then
 * shows either a Glide thumbnail or the add button. Taps on a thumbnail's overlay or on the add
 * button go to the one OnImageClickListener, with the URI, the tapped view and the adapter
 * position.
 */
package app.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.bumptech.glide.Glide;
import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableUtils;

public class ImageGridAdapter3 extends RecyclerView.Adapter {

    // Marks the trailing cell that shows the add button
    public static final Uri placeholder = Uri.EMPTY;
    private final List items = new ArrayList();
    protected OnImageClickListener listener;
    public BaseActivity activity;

    public ImageGridAdapter3(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind((Uri) this.items.get(position));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.item_image_grid, parent, false));
    }

    /**
     * A null list counts as empty. Example: three URIs give four cells, the last being the add
     * cell, while five or more give no add cell. The placeholder is only ever the last entry.
     */
    public void setUris(List uris) {
        this.items.clear();
        if (uris != null) {
            this.items.addAll(uris);
        }
        if (this.items.size() < 5) {
            this.items.add(placeholder);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public interface OnImageClickListener {
        void onItemClick(Uri uri, View view, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View addButton;
        private final View overlayView;
        private final ImageView thumbnail;
        private Uri uri;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds2.image_thumbnail);
            overlayView = itemView.findViewById(ResourceIds2.image_overlay);
            addButton = itemView.findViewById(ResourceIds2.image_add);
            // The cell itself takes no clicks. Only the overlay and the add button report clicks,
            // so the listener can tell them apart by the view passed in.
            itemView.setOnClickListener(null);
            overlayView.setOnClickListener(this);
            addButton.setOnClickListener(this);
            // Gives the add button a state drawable with 6 dp corners, its two colors chosen by
            // whether the theme is light.
            int radius = DensityUtils.dp2px(itemView.getContext(), 6.0f);
            Theme theme = ThemeManager.getInstance().getTheme();
            addButton.setBackground(DrawableUtils.createStateDrawable(theme.isLight() ? 0x0D000000 : 0x0DFFFFFF, theme.isLight() ? 0x26000000 : 0x33FFFFFF, radius));
        }

        public void bind(Uri uri) {
            this.uri = uri;
            // This is an identity check against Uri.EMPTY, so any cell holding that same object
            // shows only the add button.
            if (uri == placeholder) {
                thumbnail.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                return;
            }
            Context context = thumbnail.getContext();
            // Exceptions thrown while starting the Glide load are ignored, so the visibility
            // updates below still run.
            try {
                Glide.with(context)
                        .load(uri)
                        .into(thumbnail);
            } catch (Exception ignore) {
            }
            thumbnail.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The listener is read once, so the null check and the call use the same reference.
            // For add-button taps the URI passed is the placeholder.
            final OnImageClickListener clickListener;
            clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(uri, view, getAdapterPosition());
            }
        }
    }
}
