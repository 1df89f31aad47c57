/*
 * Drives a sectioned media grid with multi-select. Headers hold a title and a section checkbox;
 * items hold a thumbnail with duration, favourite and GIF marks, and a check state read from the
 * SelectionManager2 the adapter owns. A long press or enterSelectMode starts selection mode. In
 * it, taps toggle cells, header checkboxes select or clear a section, and drags in the
 * SlidingSelectLayout set a run of cells. Changes reach the screen through refreshChecked or a
 * "check" payload that redraws only the check state. attachLayout must run before long presses or
 * slides, which use selectLayout and recyclerView.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileUtil;
import app.common.MediaPathUtils;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.gallery.widget.ImageItemView;
import app.image.ImageLoader;

public class ImageGridAdapter extends ImageGridAdapter2 implements SlidingSelectLayout.SlidingSelectListener {
    private final BaseGalleryActivity activity;
    private final SelectionManager2 selectionManager;
    /**
     * Set only by attachLayout with a non-null layout. Long presses call into it, so it must be
     * attached first.
     */
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Adapter index where the current drag began; onSlideSelect compares each index in the range
     * with it.
     */
    private int startPosition;
    /**
     * The state a drag writes to the cells it covers: the opposite of the start cell's state when
     * the drag began.
     */
    private boolean selectValue = false;

    public ImageGridAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager2();
    }

    /**
     * Builds a new list on each call, skipping header rows and every image with group position 0.
     * Example: a header followed by images at group positions 0, 1 and 2 yields the last two.
     */
    private List<ImageEntity> getSelectableImages() {
        List<ImageEntity> selectable = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity entity = (BaseImageEntity) items.get(i);
            if (!entity.isHeader()) {
                ImageEntity image = (ImageEntity) entity;
                if (image.getGroupPosition() != 0) {
                    selectable.add(image);
                }
            }
        }
        return selectable;
    }

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        // Header rows get layout params from the parent but are not attached here; RecyclerView
        // attaches them itself.
        return new GroupViewHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.imageSectionItem, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // Any payload, such as "check", refreshes only the check state and skips reloading the
        // thumbnail.
        if (payloads == null || payloads.isEmpty()) {
            viewHolder.bind((ImageEntity) items.get(position));
        } else {
            viewHolder.updateSelection();
        }
    }

    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        // A payload only re-evaluates the header checkbox; a full bind also sets the title.
        if (payloads == null || payloads.isEmpty()) {
            viewHolder.bindGroup((ImageGroupEntity) items.get(position));
        } else {
            viewHolder.updateCheck();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            ImageLoader.clear(activity, viewHolder.photoItem);
        }
    }

    public void attachLayout(SlidingSelectLayout layout, RecyclerView view) {
        // A null layout keeps any earlier one. A null view is then looked up by id inside
        // selectLayout, so a layout must have been given in this call or an earlier one.
        if (layout != null) {
            this.selectLayout = layout;
            this.selectLayout.setSlideSelectListener(this);
            this.selectionManager.setSlidingLayout(selectLayout);
        }
        if (view == null) {
            recyclerView = selectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            recyclerView = view;
        }
    }

    @Override
    public int getItemHeight(RecyclerView parent, int position) {
        // Header height is the first child's top plus bottom decoration plus the section
        // dimension. Cells are width / columns, for example 1080 / 3 = 360.
        if (isSectionType(position)) {
            int decorationHeight = 0;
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
        return parent.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    /**
     * allSelected is the caller's current state, and true clears every selection. Otherwise the
     * first call selects every image except the first of each section. A call made once those are
     * all selected replaces the selection with every image. Example: sections of 3 and 2 images
     * give 3 selected, then 5. Selection mode is switched on first if it was off.
     */
    public void toggleSelectAll(boolean allSelected) {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
        }
        if (!allSelected) {
            if (selectionManager.containsAllSelected(getSelectableImages())) {
                selectionManager.replaceSelected(getImages());
            } else {
                selectionManager.replaceSelected(getSelectableImages());
            }
        } else {
            selectionManager.clearSelection();
        }
        refreshChecked();
    }

    /**
     * The number of images select-all takes (each section minus its first image).
     */
    public int getImageCount() {
        return getSelectableImages().size();
    }

    /**
     * Returns the live manager, not a copy, so callers share and change the same selection the
     * grid shows.
     */
    public SelectionManager2 getSelectionState() {
        return selectionManager;
    }

    public void setData(List<BaseImageEntity> data) {
        items.clear();
        items.addAll(data);
        // Outside selection mode the stored selection is left alone. In it, the selection goes
        // through retainSelected with the new images before the redraw.
        if (selectionManager.isSelectionMode()) {
            selectionManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selectionManager.setSelectionMode(true);
        refreshChecked();
    }

    public void exitSelectMode() {
        selectionManager.setSelectionMode(false);
        refreshChecked();
    }

    @Override
    public void onSlideStart(int index) {
        // Ignored outside selection mode, so startPosition and selectValue then stay unchanged.
        if (selectionManager.isSelectionMode()) {
            startPosition = index;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // If the start cell is off screen or is a header, selectValue keeps its value from
                // the previous drag.
                View child = layoutManager.findViewByPosition(index);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof ItemViewHolder) {
                        selectValue = !((ItemViewHolder) holder).photoItem.isSelected();
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Applies a state to every laid-out cell from oldIndex to newIndex inclusive. Cells on the far
     * side of startPosition from the drag direction get the inverse, so pulling back past the
     * start clears what was passed. Example: with start 5 and selectValue true, moving from 3 to 7
     * sets 3 and 4 false and 5 to 7 true, while moving from 9 to 6 sets 6 to 9 false.
     */
    @Override
    public void onSlideSelect(int oldIndex, int newIndex) {
        if (selectionManager.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int minIndex = Math.min(oldIndex, newIndex);
                int maxIndex = Math.max(oldIndex, newIndex);
                boolean selected = false;
                for (int index = minIndex; index <= maxIndex; index++) {
                    // Items the slide moved back across, behind the start point, get the opposite state
                    if (index < startPosition && oldIndex < newIndex) {
                        selected = !selectValue;
                    } else if (index > startPosition && oldIndex > newIndex) {
                        selected = !selectValue;
                    } else {
                        selected = selectValue;
                    }
                    // Cells with no laid-out view are skipped, so off-screen items in the range
                    // keep their selection in the manager.
                    View child = layoutManager.findViewByPosition(index);
                    if (child != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                        if (holder instanceof ItemViewHolder) {
                            ((ItemViewHolder) holder).setItemChecked(selected);
                        }
                    }
                }
                // newIndex gets the state computed for the last loop index, maxIndex. When
                // dragging backward, that is oldIndex's state.
                View child = layoutManager.findViewByPosition(newIndex);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof ItemViewHolder) {
                        ((ItemViewHolder) holder).setItemChecked(selected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideReset(int index) {
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ImageItemView.ImageItemListener {
        ImageItemView photoItem;
        ImageEntity image;

        ItemViewHolder(View itemView) {
            super(itemView);
            photoItem = (ImageItemView) itemView;
            photoItem.setListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadThumbnail(activity, image, photoItem);
            if (!image.isImage()) {
                photoItem.setDurationText(MediaPathUtils.formatDuration(image.getDuration()));
                photoItem.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                photoItem.setDurationText("");
            }
            photoItem.setFavorite(image.isFavorite());
            photoItem.setGifBadgeVisible(FileUtil.isGifEntity(image));
            // The check state is reloaded from the manager on every full bind, so a recycled cell
            // never shows its previous item's check.
            updateSelection();
        }

        /**
         * Records the state in the manager and on the view, then sends a "check" payload to this
         * item's section header so its checkbox re-evaluates. Example: an item at adapter position
         * 12 with group position 2 has its header at 12 - 2 - 1 = 9.
         */
        void setItemChecked(boolean selected) {
            selectionManager.setSelected(image, selected);
            photoItem.setSelected(selected);
            int groupOffset = image.getGroupPosition();
            // Position of the section header this item belongs to
            int position = getAdapterPosition() - groupOffset - 1;
            notifyItemChanged(position, "check");
        }

        void updateSelection() {
            // Outside selection mode the checkmark is hidden and the view deselected, whatever the
            // manager holds.
            if (selectionManager.isSelectionMode()) {
                photoItem.setCheckVisible(true);
                boolean selected = selectionManager.isSelected(image);
                photoItem.setSelected(selected);
            } else {
                photoItem.setCheckVisible(false);
                photoItem.setSelected(false);
            }
        }

        @Override
        public void onItemLongClick(boolean longPressed) {
            photoItem.playClickAnimation();
            selectLayout.setSlideEnabled(true);
            if (!selectionManager.isSelectionMode()) {
                // A first long press also enables drag selection. It enters selection mode with
                // this item selected, redraws all checks, then scrolls to the item after 500 ms.
                // The position is captured now, before the delay.
                selectionManager.setSelectionMode(true);
                selectionManager.setSelected(image, true);
                refreshChecked();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            } else {
                // Once in selection mode, a long press just toggles the cell.
                setItemChecked(!photoItem.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean clicked) {
            // In selection mode, a click with clicked false scrolls to the cell and toggles it.
            if (selectionManager.isSelectionMode() && !clicked) {
                photoItem.playClickAnimation();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setItemChecked(!photoItem.isSelected());
            } else {
                // Otherwise the preview opens only while selection mode is on. It receives every
                // image, this image's index in that list, and the shared manager. The activity
                // must then be a BasePreviewActivity, or the cast fails.
                List<ImageEntity> images = getImages();
                if (selectionManager.isSelectionMode()) {
                    BasePreviewActivity previewActivity = (BasePreviewActivity) activity;
                    previewActivity.showPreviewWithSource(images, images.indexOf(image), selectionManager);
                }
            }
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ColorImageView checkBox;
        ImageGroupEntity group;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds2.sectionTitle);
            checkBox = itemView.findViewById(ResourceIds2.sectionCheck);
            checkBox.setLinkedView(itemView.findViewById(ResourceIds2.sectionCheckBackground));
            checkBox.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity group) {
            this.group = group;
            titleText.setText(group.getTitle());
            updateCheck();
        }

        /**
         * The box is visible only in selection mode, and checked when containsAllSelected holds
         * for the section's images.
         */
        void updateCheck() {
            if (selectionManager.isSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.containsAllSelected(group.getImageList());
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicking an unchecked box selects in two steps. If more than one image is
            // unselected, every image but the first is selected and the first is cleared, leaving
            // the box unchecked. Once at most one is unselected, the whole section is selected and
            // the box checked. Example: 4 images with 1 selected gives 1 + 1 < 4, so images 2 to 4
            // are selected; a second click sees 3 + 1 >= 4 and selects all four.
            if (!v.isSelected()) {
                List<ImageEntity> sorted = new ArrayList<>(group.getImageList());
                int selectedCount = 0;
                Iterator<ImageEntity> items = sorted.iterator();
                while (items.hasNext()) {
                    ImageEntity image = items.next();
                    if (selectionManager.isSelected(image)) {
                        selectedCount++;
                    }
                }
                if (selectedCount + 1 >= sorted.size()) {
                    selectionManager.setItemsSelected(group.getImageList(), true);
                    checkBox.setSelected(true);
                } else {
                    ImageEntity first = (ImageEntity) group.getImageList().get(0);
                    selectionManager.setSelected(first, false);
                    selectionManager.setItemsSelected(group.getImageList().subList(1, group.getImageCount()), true);
                    checkBox.setSelected(false);
                }
            } else {
                // A checked box clears the whole section.
                v.setSelected(false);
                selectionManager.setItemsSelected(group.getImageList(), false);
            }
            refreshChecked();
        }
    }
}
