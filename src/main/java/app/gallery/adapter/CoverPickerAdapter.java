/*
 * Shows a sectioned grid of images and videos from which the user picks one item. A tap hands it
 * to SetCoverActivity.setCover, or under any other activity returns it through
 * ImageActions.returnImageResult. Section rows show a title, and item rows a thumbnail with an
 * optional duration and GIF badge. getItemHeight reports a fixed height for section rows and a
 * square cell for items, both derived from the current RecyclerView. setItems replaces the
 * contents and redraws everything, and long presses are ignored.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileUtil;
import app.common.ImageActions;
import app.common.MediaPathUtils;
import app.gallery.GridSettings;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.widget.ImageItemView;
import app.image.ImageLoader;

public class CoverPickerAdapter extends ImageGridAdapter2 {
    private final BaseActivity activity;

    public CoverPickerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.coverSectionItem, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Item cells are built in code rather than inflated, one ImageItemView per holder.
        return new CoverViewHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        // Titles are set only on a full bind; payload updates leave the header as it is.
        if (payloads == null || payloads.isEmpty()) {
            viewHolder.bindTitle((BaseImageEntity) items.get(position));
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        // Payloads are ignored, so every bind reloads the thumbnail and badges.
        viewHolder.bind((ImageEntity) items.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CoverViewHolder) {
            CoverViewHolder viewHolder = (CoverViewHolder) holder;
            // Only image cells pass their view to ImageLoader.clear; section holders are skipped.
            ImageLoader.clear(activity, viewHolder.coverView);
        }
    }

    @Override
    public int getItemHeight(RecyclerView parent, int position) {
        if (isSectionType(position)) {
            int decorationHeight = 0;
            // The decoration of the first attached child stands in for every section row, and with
            // no children it counts as 0. Example: top 8 + bottom 0 decoration plus a header
            // dimension of 40.6 px gives (int) 48.6 = 48.
            if (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (child != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(child)
                            + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (decorationHeight + activity.getResources().getDimension(R.dimen.sectionHeaderHeight));
        }
        // Cells are square, with side width / columns in integer division: a 1080 px wide list
        // gives 270 at 4 columns and 154 at 7.
        return parent.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    public void setItems(List<ImageEntity> data) {
        // The inherited list is cleared and refilled in place, so the same list object stays in
        // use.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder implements ImageItemView.ImageItemListener {
        ImageItemView coverView;
        ImageEntity image;

        CoverViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageItemView) itemView;
            coverView.setListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadThumbnail(activity, image, coverView);
            // Videos get their formatted duration. The label is made visible only with fewer than
            // 5 columns, for example at 4 but not at 5. Images get empty text.
            if (!image.isImage()) {
                coverView.setDurationText(MediaPathUtils.formatDuration(image.getDuration()));
                coverView.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                coverView.setDurationText("");
            }
            coverView.setGifBadgeVisible(FileUtil.isGifEntity(image));
        }

        @Override
        public void onItemLongClick(boolean isChecked) {
        }

        @Override
        public void onItemClick(boolean clicked) {
            coverView.playClickAnimation();
            // The chosen item goes to the cover screen when that screen is the host, and otherwise
            // back to the caller as a result.
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).setCover(image);
            } else {
                ImageActions.returnImageResult(activity, image);
            }
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        BaseImageEntity entity;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds2.sectionTitle);
        }

        void bindTitle(BaseImageEntity entity) {
            this.entity = entity;
            titleView.setText(entity.getTitle());
        }
    }
}
