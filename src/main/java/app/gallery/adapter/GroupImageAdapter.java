/*
 * Shows media in a grid split by section headers and handles tap, long-press and drag selection
 * through a SelectionManager2 it owns. Each entry that is an unlocked BaseImageEntity becomes a
 * square image cell; any other entry becomes a full-width header. A long press on a cell turns
 * selection mode on and enables sliding on the SlidingSelectLayout, whose callbacks then set the
 * checks of the visible cells in the dragged range. Checking a cell updates the manager, the cell
 * and its header through a "check" payload, while a header's checkbox sets every image of its
 * group. attachViews must run before any touch or slide callback, since they use the stored
 * RecyclerView and layout.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.common.FileUtil;
import app.common.MediaPathUtils;
import app.common.ToastUtils;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;

import util.DensityUtils;
import util.FileUtils;

import app.image.ImageLoader;

import app.gallery.widget.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupImageAdapter extends ImageGridAdapter2 implements SlidingSelectLayout.SlidingSelectListener {
    private final BaseActivity activity;
    private final SelectionManager2 selectionManager;
    /**
     * Group handed to showPreview when a cell is opened outside selection mode.
     */
    private GroupEntity group;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag began; onSlideSelect compares each index with it to
     * decide which side of the start a cell is on.
     */
    private int dragStartPosition;
    /**
     * Value a drag writes on its forward side: the inverse of the start cell's check at
     * onSlideStart, so a drag from an unchecked cell checks and one from a checked cell unchecks.
     */
    private boolean dragSelected = false;
    /**
     * Set by a long press that entered selection mode and already selected its cell, and cleared
     * by onSlideStart; while true, onSlideSelect leaves the start position alone.
     */
    private boolean selectionPending;

    public GroupImageAdapter(BaseActivity activity, GroupEntity group) {
        super();
        this.activity = activity;
        this.group = group;
        this.selectionManager = new SelectionManager2();
    }

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new GroupHeaderHolder(activity.getLayoutInflater().inflate(R.layout.gallery_item_rv_group_header, parent, false));
    }

    /**
     * When recyclerView is null the grid is found by the fast_scroller_recycler id inside the
     * stored sliding layout, so a layout must have been given in this call or an earlier one.
     */
    public void attachViews(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSlidingSelectListener(this);
            this.selectionManager.setSlidingLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(R.id.fast_scroller_recycler);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Selection mode is always on afterwards; the flag only chooses between clearing the selection
     * and selecting every image from getImages().
     */
    public void setSelectionMode(boolean select) {
        if (!this.selectionManager.isSelectionMode()) {
            this.selectionManager.setSelectionMode(true);
        }
        if (!select) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.replaceSelected(getImages());
        }
        refreshChecked();
    }

    public List getItems() {
        return items;
    }

    public SelectionManager2 getSelectionManager() {
        return selectionManager;
    }

    /**
     * Replaces the list and rebinds everything; in selection mode the new images go to
     * retainSelected first, so the selection is reconciled with what is now shown.
     */
    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    public void enterSelectionMode() {
        this.selectionManager.setSelectionMode(true);
        refreshChecked();
    }

    /**
     * refreshChecked lets cells and headers re-read the mode, and they hide their checks when it
     * is off.
     */
    public void exitSelectionMode() {
        this.selectionManager.setSelectionMode(false);
        refreshChecked();
    }

    @Override
    public void onSlideSelect(int fromIndex, int toIndex) {
        if (!this.selectionManager.isSelectionMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int start = Math.min(fromIndex, toIndex);
        int end = Math.max(fromIndex, toIndex);
        boolean target = false;
        for (int i = start; i <= end; ++i) {
            if (i < dragStartPosition && fromIndex < toIndex) {
                target = !dragSelected;
            } else if (i > dragStartPosition && fromIndex > toIndex) {
                target = !dragSelected;
            } else {
                target = dragSelected;
            }
            // The target is still computed before skipping, so a range that ends on the start
            // position still carries a value into the end-cell step.
            if (selectionPending && i == dragStartPosition) {
                continue;
            }
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(itemView);
                if (holder instanceof GroupItemHolder) {
                    ((GroupItemHolder) holder).setChecked(target);
                }
            }
        }
        // The toIndex cell also gets the target computed for the last loop index, end; on forward
        // drags that is the same cell.
        View endItem = layoutManager.findViewByPosition(toIndex);
        if (endItem != null) {
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(endItem);
            if (holder instanceof GroupItemHolder) {
                ((GroupItemHolder) holder).setChecked(target);
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int position) {
        selectionPending = false;
        dragStartPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View startView = layoutManager.findViewByPosition(position);
        if (startView != null) {
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(startView);
            if (holder instanceof GroupItemHolder) {
                dragSelected = !((GroupItemHolder) holder).thumbnail.isSelected();
            }
        }
    }

    @Override
    public boolean isFullSpanPosition(int position) {
        // Types 1 and 3 are the header types from getItemViewType, so headers span all columns.
        return getItemViewType(position) == 1 || getItemViewType(position) == 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions in the base class's header block get their own type; others are shifted past
        // those headers before indexing items.
        if (isHeaderPosition(position)) {
            return 19491001;
        } else {
            position -= getHeaderCount();
            BaseImageEntity entity = null;

            // A failed cast or out-of-range index is swallowed and leaves entity null, which falls
            // through to a section type.
            try {
                entity = (BaseImageEntity) this.items.get(position);
            } catch (Exception e) {
            }

            // Example: entries [locked, unlocked, unlocked, locked] give types 3, 2, 2, 1; only
            // the entry at index 0 is type 3.
            if (entity != null && !entity.isLocked()) {
                return 2;
            } else {
                return position != 0 ? 1 : 3;
            }
        }
    }

    @Override
    public int getItemHeight(RecyclerView rv, int viewType) {
        if (isSectionType(viewType)) {
            int topAndBottomDecorationHeight = 0;
            if (rv.getChildCount() > 0) {
                View firstChild = rv.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    topAndBottomDecorationHeight = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            return viewType == 3
                    ? DensityUtils.dpToPx(activity, 40.0F) + topAndBottomDecorationHeight
                    : (int) (topAndBottomDecorationHeight + activity.getResources().getDimension(R.dimen.group_header_height));
        }
        return rv.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void onSlideReset(int position) {
    }

    @Override
    public int countImages() {
        int count = 0;
        try {
            for (Object en : new ArrayList<>(this.items)) {
                if (!((BaseImageEntity) en).isLocked()) {
                    ++count;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupItemHolder) {
            ImageLoader.clear(activity, ((GroupItemHolder) holder).thumbnail);
        }
    }

    @Override
    public boolean isSectionType(int type) {
        return type == 1 || type == 3;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        if (viewHolder instanceof GroupItemHolder) {
            GroupItemHolder holder = (GroupItemHolder) viewHolder;
            if (payloads.isEmpty()) {
                holder.bind((ImageEntity) this.items.get(position));
            } else {
                holder.updateSelectState();
            }
        }
    }

    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupHeaderHolder vh = (GroupHeaderHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            vh.updateCheck();
            return;
        }
        vh.bind(
                (ImageGroupEntity) this.items.get(position),
                position
        );
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GroupItemHolder(new ImageItemView(parent.getContext()));
    }

    /**
     * Wraps one ImageItemView and the entity bound to it, turning its tap and long-press callbacks
     * into selection changes or a preview.
     */
    private class GroupItemHolder extends RecyclerView.ViewHolder implements ImageItemView.ImageItemListener {
        ImageItemView thumbnail;
        ImageEntity image;

        GroupItemHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageItemView) itemView;
            thumbnail.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean check) {
            this.thumbnail.playClickAnim();
            selectLayout.setSlideEnabled(true);
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                selectionPending = true;
                selectionManager.setSelected(this.image, true);
                refreshChecked();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            } else {
                this.setChecked(!thumbnail.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean isMark) {
            if (selectionManager.isSelectionMode() && !isMark) {
                thumbnail.playClickAnim();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                this.setChecked(!this.thumbnail.isSelected());
            } else {
                List<ImageEntity> images = getImages();
                if (selectionManager.isSelectionMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithSource(images, images.indexOf(this.image), selectionManager);
                } else if (TextUtils.isEmpty(this.image.getPath()) || !FileUtils.fileExists(this.image.getPath())) {
                    ToastUtils.showBottomToastRes(activity, R.string.file_not_exist);
                } else {
                    ((BasePreviewActivity) activity).showPreview(images, images.indexOf(this.image), group);
                }
            }
        }

        /**
         * Entries that are not images get their formatted duration; images get empty text so a
         * reused view drops an earlier duration.
         */
        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.load(activity, image, this.thumbnail);

            if (!image.isImage()) {
                this.thumbnail.setDurationText(MediaPathUtils.formatDuration(image.getDuration()));
            } else {
                this.thumbnail.setDurationText("");
            }
            this.thumbnail.setMarkVisible(image.isMarked());
            this.thumbnail.setGifVisible(FileUtil.isGifEntity(image));
            this.updateSelectState();
        }

        /**
         * Writes the check to the manager and the cell, then notifies one position with "check",
         * which bindSection answers by re-evaluating its checkbox. Example: a cell at adapter
         * position 10 with group position 2 notifies position 7.
         */
        void setChecked(boolean check) {
            selectionManager.setSelected(this.image, check);
            this.thumbnail.setSelected(check);
            // refresh the header of the group this item belongs to
            int position = getAdapterPosition() - this.image.getGroupPosition() - 1;
            notifyItemChanged(position, "check");
        }

        /**
         * Titles show only below 5 columns. In selection mode the check is visible and mirrors the
         * manager; otherwise it is hidden and cleared.
         */
        void updateSelectState() {
            this.thumbnail.setTitleVisible(GridSettings.getInstance().getColumnCount() < 5);
            if (selectionManager.isSelectionMode()) {
                this.thumbnail.setCheckVisible(true);
                boolean selected = selectionManager.isSelected(this.image);
                this.thumbnail.setSelected(selected);
            } else {
                this.thumbnail.setCheckVisible(false);
                this.thumbnail.setSelected(false);
            }
        }
    }

    /**
     * Binds one section header: its title, a divider hidden on the first row, and a checkbox that
     * sets the whole group.
     */
    private class GroupHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        View divider;
        TextView title;
        ColorImageView checkBox;

        GroupHeaderHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.divider);
            this.title = view.findViewById(R.id.group_header_title);
            this.checkBox = view.findViewById(R.id.group_group_checkbox);

            checkBox.setColorTarget(view.findViewById(R.id.rect_background));
            checkBox.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int pos) {
            this.group = group;
            title.setText(group.getName());
            divider.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
            updateCheck();
        }

        /**
         * The checkbox is visible only in selection mode and is checked when the manager holds
         * every image of the group.
         */
        void updateCheck() {
            if (selectionManager.isSelectionMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setSelected(selectionManager.containsAllSelected(group.getImages()));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            boolean selected = !v.isSelected();
            selectionManager.setItemsSelected(group.getImages(), selected);
            v.setSelected(selected);
            refreshChecked();
        }
    }

}
