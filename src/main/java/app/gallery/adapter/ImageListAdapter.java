/*
 * Holds its own copy of the images plus a SelectionManager2 that tracks the selection mode and the
 * chosen images. Each holder wraps an ImageItemView and routes its callbacks: outside selection
 * mode a tap opens a preview and a long press enters selection mode, while inside it taps toggle
 * items. Drag selection comes from SlidingSelectLayout; onSlideStart records the anchor position
 * and the value to apply, and onSlideSelect applies it to visible rows in the dragged range.
 * attachLayout has to run before long presses or drags, as both use selectLayout and recyclerView.
 * Selection changes reach rows through the "check" payload, which re-applies the check state
 * without reloading thumbnails.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileUtil;
import app.common.MediaPathUtils;
import app.common.ToastUtils;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import app.gallery.widget.ImageItemView;
import com.prisario.gallery.view.recyclerview.ImageItemProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import util.FileUtils;
import app.image.ImageLoader;

/**
 * Flat image grid, without headers. It supports tap selection, long-press selection and
 * drag-to-select across visible items.
 */
public class ImageListAdapter extends BaseGroupAdapter implements ImageItemProvider, SlidingSelectLayout.SlidingSelectListener {
    private final BaseActivity activity;
    private final GroupEntity group;
    private final SelectionManager2 selectionManager;
    private final List<ImageEntity> images = new ArrayList<>();
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;

    /**
     * The value written to rows during a drag; onSlideStart sets it to the inverse of the anchor's
     * selected state.
     */
    private boolean dragSelectValue = false;
    private int dragAnchor;
    /**
     * Set by a long press that enters selection mode and cleared in onSlideStart; while true,
     * onSlideSelect leaves the anchor row alone, since the long press has already selected it.
     */
    private boolean dragging;

    public ImageListAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectionManager = new SelectionManager2();
    }

    public void attachLayout(SlidingSelectLayout layout, RecyclerView rv) {
        if (layout != null) {
            this.selectLayout = layout;
            layout.setSlidingSelectListener(this);
            selectionManager.setSlidingLayout(this.selectLayout);
        }
        // With no RecyclerView given, it is looked up by id inside the sliding layout, so a layout
        // must have been attached for that case.
        if (rv == null) {
            this.recyclerView = selectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = rv;
        }
    }

    /**
     * Selection mode is turned on in both cases; check true selects every loaded image, false
     * clears all.
     */
    public void setSelectionMode(boolean check) {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
        }
        if (!check) {
            selectionManager.clearSelection();
        } else {
            selectionManager.replaceSelected(images);
        }
        refreshCheckStates();
    }

    /**
     * Linear search with equals; the counter is advanced before the comparison, so the first match
     * yields its zero-based position, and -1 means not found.
     */
    public int indexOf(ImageEntity image) {
        int index = -1;
        for (ImageEntity img : images) {
            index++;
            if (img.equals(image)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the adapter's own list, so changes made through it are not followed by any notify
     * call.
     */
    public List<ImageEntity> getImages() {
        return images;
    }

    public SelectionManager2 getSelectionManager() {
        return selectionManager;
    }


    public void refreshCheckStates() {
        // The "check" payload makes bindHolder skip the full bind and only refresh the selection
        // for every row.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    @Override
    protected int getContentCount() {
        return images.size();
    }


    @Override
    public void bindHolder(AlbumBaseHolder holder, int position, List payloads) {
        ImageItemHolder thumbHolder = (ImageItemHolder) holder;
        // A full bind, with a thumbnail load, runs only without payloads; the selection refresh
        // runs in both cases.
        if (payloads == null || payloads.isEmpty()) {
            ImageEntity image = images.get(position);
            thumbHolder.bind(image);
        }
        thumbHolder.refreshSelection();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((AlbumBaseHolder) holder);
    }

    public void releaseHolder(AlbumBaseHolder holder) {
        if (holder instanceof ImageItemHolder) {
            ImageItemHolder thumbHolder = (ImageItemHolder) holder;
            ImageLoader.clear(activity, thumbHolder.thumbView);
        }
    }

    /**
     * The given list is copied into the adapter's own list, and in selection mode any selected
     * image not in it is removed via retainSelected.
     */
    public void setImages(List imageList) {
        images.clear();
        images.addAll(imageList);
        if (selectionManager.isSelectionMode()) {
            selectionManager.retainSelected(imageList);
        }
        notifyDataSetChanged();
    }

    @Override
    public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
        ImageItemView itemView = new ImageItemView(parent.getContext());
        return new ImageItemHolder(itemView);
    }

    /**
     * 进入选择模式
     */
    public void enterSelectionMode() {
        selectionManager.setSelectionMode(true);
        refreshCheckStates();
    }

    /**
     * 退出选择模式
     */
    public void exitSelectionMode() {
        selectionManager.setSelectionMode(false);
        refreshCheckStates();
    }

    /**
     * Walks every position from the smaller to the larger index, inclusive. Rows on the far side
     * of the anchor from the drag direction get the inverse value; example: anchor 5,
     * dragSelectValue true, from 2 to 7 sets 2 to 4 to false and 5 to 7 to true. Only rows with an
     * attached view change; off-screen positions in the range are skipped.
     */
    @Override
    public void onSlideSelect(int fromAdapterPosition, int toAdapterPosition) {
        if (selectionManager.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int start = Math.min(fromAdapterPosition, toAdapterPosition);
                int end = Math.max(fromAdapterPosition, toAdapterPosition);
                boolean isSelected = false;
                for (int i = start; i <= end; ++i) {
                    if (i < dragAnchor && fromAdapterPosition < toAdapterPosition) {
                        isSelected = !dragSelectValue;
                    } else if (i > dragAnchor && fromAdapterPosition > toAdapterPosition) {
                        isSelected = !dragSelectValue;
                    } else {
                        isSelected = dragSelectValue;
                    }
                    if (dragging && i == dragAnchor) continue;
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        if (holder instanceof ImageItemHolder) {
                            ImageItemHolder thumbHolder = (ImageItemHolder) holder;
                            thumbHolder.setItemSelected(isSelected);
                        }
                    }
                }
                View view = layoutManager.findViewByPosition(toAdapterPosition);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof ImageItemHolder) {
                        ImageItemHolder thumbHolder = (ImageItemHolder) holder;
                        thumbHolder.setItemSelected(isSelected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int adapterPosition) {
        dragging = false;
        dragAnchor = adapterPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(adapterPosition);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageItemHolder) {
                    ImageItemHolder thumbHolder = (ImageItemHolder) holder;
                    dragSelectValue = !thumbHolder.thumbView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlideReset(int adapterPosition) {

    }


    @Override
    public String getSectionName(int position) {
        // An empty list or a null or empty section name both give "".
        if (!images.isEmpty()) {
            String key = images.get(position).getSectionName();
            return TextUtils.isEmpty(key) ? "" : key;
        }
        return "";
    }

    private class ImageItemHolder extends AlbumBaseHolder implements ImageItemView.ImageItemListener {
        ImageEntity image;
        ImageItemView thumbView;

        ImageItemHolder(View itemView) {
            super(itemView);
            this.thumbView = (ImageItemView) itemView;
            this.thumbView.setItemListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, thumbView);
            // Entries that are not images, such as videos, show their formatted duration; images
            // clear the text so a reused view shows none.
            if (!image.isImage()) {
                thumbView.setDurationText(MediaPathUtils.formatDuration(image.getDuration()));
            } else {
                thumbView.setDurationText("");
            }
            thumbView.setFavorite(image.isFavorite());
            thumbView.setGif(FileUtil.isGifEntity(image));
            refreshSelection();
        }

        /**
         * The manager and the view are updated first, then the "check" payload makes this row
         * re-read its state from the manager.
         */
        void setItemSelected(boolean selected) {
            selectionManager.setSelected(image, selected);
            thumbView.setSelected(selected);
            int adapterPosition = getAdapterPosition();
            notifyItemChanged(adapterPosition, "check");
        }

        void refreshSelection() {
            // Large mode applies below 5 columns: 4 columns is large, 5 is not.
            this.thumbView.setLargeMode(GridSettings.getInstance().getColumnCount() < 5);
            if (selectionManager.isSelectionMode()) {
                this.thumbView.setCheckVisible(true);
                boolean isSelected = selectionManager.isSelected(image);
                this.thumbView.setSelected(isSelected);
            } else {
                this.thumbView.setCheckVisible(false);
                this.thumbView.setSelected(false);
            }
        }

        @Override
        public void onItemLongClick(boolean isActionDown) {
            thumbView.startClickAnim();
            selectLayout.setSlidingEnabled(true);
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                dragging = true;
                selectionManager.setSelected(image, true);
                refreshCheckStates();
                final int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }
            } else {
                this.setItemSelected(!this.thumbView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean isLongPressed) {
            // In selection mode a plain tap scrolls to the item and toggles it, while a tap
            // flagged as a long press opens the preview with the selection manager. Outside
            // selection mode the preview opens only for a non-empty path that exists on disk,
            // otherwise a toast shows. The activity must be a BasePreviewActivity or the cast
            // throws.
            if (selectionManager.isSelectionMode() && !isLongPressed) {
                thumbView.startClickAnim();
                final int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                this.setItemSelected(!this.thumbView.isSelected());
            } else if (selectionManager.isSelectionMode()) {
                ((BasePreviewActivity) activity).showPreviewWithSource(images, getAdapterPosition(), selectionManager);
            } else {
                if (!TextUtils.isEmpty(image.getFilePath()) && FileUtils.exists(image.getFilePath())) {
                    ((BasePreviewActivity) activity).showPreview(images, getAdapterPosition(), group);
                } else {
                    ToastUtils.showBottomToastRes(activity, ResourceIds3.openFailed);
                }
            }
        }
    }
}
