/*
 * Shows a grid made of two blocks: album tiles, then media thumbnails, each block opened by a
 * section row, with positions laid out by getItemViewType in SelectableGridAdapter. setData
 * replaces both lists and rebinds everything, and bindItem and bindSection turn adapter positions
 * back into list indices. Album selection lives in selectionManager and media selection in
 * selectModeManager, and a long press on either kind of cell switches both into select mode.
 * Finger drags reported by the SlidingSelectLayout arrive in onSlideStart and onSlideSelect, which
 * set the state of every visible media cell in the dragged range. Checkmark changes go out with
 * the "check" payload, so holders refresh only their selection state instead of reloading images.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import app.common.FileUtil;
import app.common.MediaPathUtils;
import app.common.ToastUtils;
import app.common.ViewUtils;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.HeaderDecorationProvider;
import com.prisario.gallery.view.recyclerview.ScaleFeedbackListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;
import util.FileUtils;
import app.gallery.widget.ImageItemView;

public class GroupedImageAdapter extends SelectableGridAdapter implements HeaderDecorationProvider, SlidingSelectLayout.SlidingSelectListener {
    /**
     * Media entries in display order, placed after the album block. setData clears and refills
     * this list rather than replacing it, so the list returned by getImages reflects later
     * updates.
     */
    private final List images = new ArrayList();
    /**
     * Set only through setSlidingLayout. ImageHolder.onItemLongClick reads it without a null
     * check, so that setter must have received a non-null layout before any media cell is
     * long-pressed.
     */
    private SlidingSelectLayout slidingLayout;

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int type) {
        // Album and media section rows share this one layout; bindSection picks the title and
        // divider for each position.
        return new SectionHolder(this.inflater.inflate(ResourceIdsLarge.item_section_header, parent, false));
    }

    /**
     * Static accessor that ImageHolder uses to reach the media list.
     */
    static List imagesOf(GroupedImageAdapter x0) {
        return x0.images;
    }

    static SlidingSelectLayout slidingLayoutOf(GroupedImageAdapter x0) {
        return x0.slidingLayout;
    }

    /**
     * Albums are tracked by selectionManager and media by selectModeManager. recyclerView and
     * dragListener stay null until bindRecyclerView is called.
     */
    public GroupedImageAdapter(BaseActivity activity2) {
        this.activity = activity2;
        this.inflater = activity2.getLayoutInflater();
        this.selectModeManager = new SelectionManager2();
        this.selectionManager = new SelectionManager();
    }

    /**
     * A null layout is ignored and any earlier one is kept. The adapter registers itself as the
     * slide listener, so drags reach onSlideStart and onSlideSelect, and the media selection
     * manager is handed the same layout.
     */
    public void setSlidingLayout(SlidingSelectLayout slidingLayout2) {
        if (slidingLayout2 != null) {
            this.slidingLayout = slidingLayout2;
            slidingLayout2.setSlidingSelectListener(this);
            this.selectModeManager.setSlidingLayout(slidingLayout2);
        }
    }

    /**
     * Both lists are copied into the adapter's own lists. Each selection manager gets the new data
     * only while it is in select mode, and then the whole grid is rebound.
     */
    public void setData(List groups2, List images2) {
        this.groups.clear();
        this.groups.addAll(groups2);
        this.images.clear();
        this.images.addAll(images2);
        if (this.selectModeManager.isSelectMode()) {
            this.selectModeManager.refreshData(this.images);
        }
        if (this.selectionManager.isSelectMode()) {
            this.selectionManager.refreshData(groups2);
        }
        notifyDataSetChanged();
    }

    /**
     * Album tile that shows the cover, name and count. A tap opens the album, or toggles its
     * selection in select mode. A long press starts a drag and enters select mode. The scale
     * callbacks animate the tile to 105% size or back to 100%.
     */
    private class GroupHolder extends BaseGroupAdapter.AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {
        GroupEntity group;
        ColorImageView checkView;
        ClickAnimImageView coverView;
        TextView countView;
        TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
            ColorImageView colorImageView = (ColorImageView) itemView.findViewById(ResourceIds2.album_check);
            this.checkView = colorImageView;
            colorImageView.setLinkedView(itemView.findViewById(ResourceIds2.album_check_bg));
            this.coverView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.album_cover);
            this.nameView = (TextView) itemView.findViewById(ResourceIds2.album_name);
            this.countView = (TextView) itemView.findViewById(ResourceIds2.album_count);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleUp() {
            animateScale(true);
        }

        @Override
        public void onScaleDown() {
            animateScale(false);
        }

        /**
         * The group is stored before refreshCheck runs, because refreshCheck reads this.group to
         * look up the selected state.
         */
        public void bindGroup(GroupEntity group2) {
            app.image.ImageLoader.loadGroup(GroupedImageAdapter.this.activity, group2, this.coverView);
            this.countView.setText(GroupedImageAdapter.this.activity.getString(ResourceIds3.item_count_format, new Object[]{Integer.valueOf(group2.getCount())}));
            this.nameView.setText(group2.getBucketName());
            this.group = group2;
            refreshCheck();
        }

        /**
         * Also runs on its own when bindItem receives a non-empty payload, so the checkmark
         * refreshes without reloading the cover.
         */
        void refreshCheck() {
            if (GroupedImageAdapter.this.selectionManager.isSelectMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                boolean isSelected = GroupedImageAdapter.this.selectionManager.isSelected(this.group);
                this.checkView.setSelected(isSelected);
            } else {
                this.checkView.setVisibility(View.GONE);
            }
        }

        /**
         * The animation runs over 100 ms: 1.05 enlarges the tile by 5%, and 1.0 restores it.
         */
        public void animateScale(boolean pressed) {
            float scale = pressed ? 1.05f : 1.0f;
            this.itemView.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }

        @Override
        public void onClick(View v) {
            this.coverView.playClickAnim();
            // Outside album select mode a tap opens the album; inside it the tap toggles the
            // album's selection instead.
            if (!GroupedImageAdapter.this.selectionManager.isSelectMode()) {
                AlbumPrivacyActivity.start(GroupedImageAdapter.this.activity, this.group);
                return;
            }
            // getAdapterPosition is negative while the holder has no bound position, and in that
            // case the scroll is skipped.
            final int pos = getAdapterPosition();
            if (GroupedImageAdapter.this.recyclerView != null && pos >= 0) {
                GroupedImageAdapter.this.recyclerView.smoothScrollToPosition(pos);
            }
            // The new state is the inverse of what the checkmark shows now. refreshChecked then
            // sends the "check" payload to every row, so all checkmarks update.
            GroupedImageAdapter.this.selectionManager.setSelected(this.group, !this.checkView.isSelected());
            GroupedImageAdapter.this.refreshChecked();
        }

        @Override
        public boolean onLongClick(View v) {
            this.coverView.playClickAnim();
            // dragListener and recyclerView are used here without null checks, so bindRecyclerView
            // must have run before a long press. No drag starts while the item animator is
            // running.
            if (!GroupedImageAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                GroupedImageAdapter.this.dragListener.startDrag(this);
            }
            // Every branch returns true, which consumes the long press so onClick does not also
            // fire for it.
            if (GroupedImageAdapter.this.selectionManager.isSelectMode()) {
                return true;
            }
            // Entering album select mode also turns media select mode on, so checkmarks appear on
            // both kinds of cells.
            GroupedImageAdapter.this.selectionManager.setSelectMode(true);
            if (!GroupedImageAdapter.this.selectModeManager.isSelectMode()) {
                GroupedImageAdapter.this.selectModeManager.setSelectMode(true);
            }
            GroupedImageAdapter.this.selectionManager.setSelected(this.group, true);
            GroupedImageAdapter.this.refreshChecked();
            // The position is captured now, and the scroll to it is posted 500 ms later.
            final int position = getAdapterPosition();
            if (GroupedImageAdapter.this.recyclerView != null && position >= 0) {
                GroupedImageAdapter.this.recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GroupedImageAdapter.this.recyclerView.smoothScrollToPosition(position);
                    }
                }, 500);
            }
            return true;
        }
    }

    /**
     * Holds the title and the divider of a section row.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        View dividerView;
        TextView titleView;

        SectionHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ResourceIds2.section_title);
            this.dividerView = itemView.findViewById(ResourceIds2.section_divider);
        }
    }

    /**
     * Media cell. The ImageItemView is itself the item view and reports taps and long presses to
     * this holder.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.ImageItemListener {
        ImageEntity image;
        ImageItemView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            ImageItemView imageItemView = (ImageItemView) itemView;
            this.imageView = imageItemView;
            imageItemView.setItemListener(this);
        }

        @Override
        public void onItemLongClick(boolean checked) {
            this.imageView.playClickAnim();
            // Sliding selection is enabled on every long press, whether or not select mode was
            // already on.
            GroupedImageAdapter.slidingLayoutOf(GroupedImageAdapter.this).setSlidingEnabled(true);
            // The first long press turns on both select modes and selects this cell. Later long
            // presses, made while media select mode is on, only toggle the cell.
            if (!GroupedImageAdapter.this.selectModeManager.isSelectMode()) {
                GroupedImageAdapter.this.selectModeManager.setSelectMode(true);
                if (!GroupedImageAdapter.this.selectionManager.isSelectMode()) {
                    GroupedImageAdapter.this.selectionManager.setSelectMode(true);
                }
                // Marks that this image was selected by entering select mode. onSlideSelect then
                // skips the slide start position, and onSlideStart clears the flag.
                GroupedImageAdapter.this.fromLongPress = true;
                GroupedImageAdapter.this.selectModeManager.setSelected(this.image, true);
                GroupedImageAdapter.this.refreshChecked();
                final int position = getAdapterPosition();
                if (GroupedImageAdapter.this.recyclerView != null && position >= 0) {
                    GroupedImageAdapter.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GroupedImageAdapter.this.recyclerView.smoothScrollToPosition(position);
                        }
                    }, 500);
                }
            } else {
                setChecked(!this.imageView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean empty) {
            // A tap previews the entry when media select mode is off or the listener passes empty
            // as true; otherwise it toggles the cell.
            if (!GroupedImageAdapter.this.selectModeManager.isSelectMode() || empty) {
                List images = GroupedImageAdapter.this.getImages();
                // In select mode the preview opens with getImages and selectModeManager and skips
                // the file check. Outside select mode, an empty or missing path shows a toast
                // instead. Both calls cast activity to BasePreviewActivity, so the adapter must be
                // built with such an activity.
                if (GroupedImageAdapter.this.selectModeManager.isSelectMode()) {
                    ((BasePreviewActivity) GroupedImageAdapter.this.activity).showPreviewWithSource(images, images.indexOf(this.image), GroupedImageAdapter.this.selectModeManager);
                } else if (TextUtils.isEmpty(this.image.getPath()) || !FileUtils.exists(this.image.getPath())) {
                    ToastUtils.showBottomToastRes(GroupedImageAdapter.this.activity, ResourceIds3.file_not_found);
                } else {
                    ((BasePreviewActivity) GroupedImageAdapter.this.activity).showPreview(GroupedImageAdapter.imagesOf(GroupedImageAdapter.this), GroupedImageAdapter.imagesOf(GroupedImageAdapter.this).indexOf(this.image), null);
                }
            } else {
                this.imageView.playClickAnim();
                final int pos = getAdapterPosition();
                if (GroupedImageAdapter.this.recyclerView != null && pos >= 0) {
                    GroupedImageAdapter.this.recyclerView.smoothScrollToPosition(pos);
                }
                setChecked(!this.imageView.isSelected());
            }
        }

        /**
         * The entry is stored first because updateSelectionState, which runs last, looks it up in
         * selectModeManager.
         */
        public void bindImage(ImageEntity image2) {
            this.image = image2;
            app.image.ImageLoader.loadImage(GroupedImageAdapter.this.activity, image2, this.imageView);
            // Entries whose isImage() is false get a duration label that shows only below five
            // columns: visible at 4 columns, hidden at 5 or more. Image entries get an empty
            // label.
            if (!image2.isImage()) {
                this.imageView.setDurationText(MediaPathUtils.formatDuration(image2.getDuration()));
                this.imageView.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                this.imageView.setDurationText("");
            }
            this.imageView.setFavorite(image2.isFavorite());
            this.imageView.setGif(FileUtil.isGifEntity(image2));
            updateSelectionState();
        }

        /**
         * Updates the manager and the view directly. It then notifies this cell's position, found
         * with indexOfImage, with the "check" payload, so bindItem reruns only
         * updateSelectionState.
         */
        void setChecked(boolean checked) {
            GroupedImageAdapter.this.selectModeManager.setSelected(this.image, checked);
            this.imageView.setSelected(checked);
            GroupedImageAdapter.this.notifyItemChanged(GroupedImageAdapter.this.indexOfImage(this.image), "check");
        }

        /**
         * Outside media select mode the checkmark is hidden and the view is forced unselected, so
         * a reused cell shows no leftover checked state.
         */
        void updateSelectionState() {
            if (GroupedImageAdapter.this.selectModeManager.isSelectMode()) {
                this.imageView.setCheckVisible(true);
                boolean isChecked = GroupedImageAdapter.this.selectModeManager.isSelected(this.image);
                this.imageView.setSelected(isChecked);
                return;
            }
            this.imageView.setCheckVisible(false);
            this.imageView.setSelected(false);
        }
    }

    /**
     * pendingSelectState becomes the inverse of the start cell's current state. A drag that starts
     * on a selected cell deselects, and one that starts on an unselected cell selects. If the
     * start position is not a visible media cell, the previous pendingSelectState is kept.
     */
    @Override
    public void onSlideStart(int position) {
        this.fromLongPress = false;
        this.lastPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View slideView = layoutManager.findViewByPosition(position);
            if (slideView != null) {
                RecyclerView.ViewHolder vh = this.recyclerView.getChildViewHolder(slideView);
                if (vh instanceof ImageHolder) {
                    this.pendingSelectState = !((ImageHolder) vh).imageView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlideSelect(int firstPos, int currentPos) {
        // Does nothing outside media select mode. Only cells that currently have a view from
        // findViewByPosition change, and the ImageHolder check skips section and album rows.
        if (this.selectModeManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int start = Math.min(firstPos, currentPos);
                int end = Math.max(firstPos, currentPos);
                boolean selectNewArea = false;
                // Example with lastPosition 10, firstPos 8 and currentPos 14: positions 8 and 9
                // get the inverse of pendingSelectState, and 10 to 14 get pendingSelectState. When
                // firstPos equals lastPosition, every position in the range gets
                // pendingSelectState.
                for (int i2 = start; i2 <= end; i2++) {
                    // positions on the far side of the slide start get the opposite state
                    if (i2 < this.lastPosition && firstPos < currentPos) {
                        selectNewArea = !this.pendingSelectState;
                    } else if (i2 <= this.lastPosition || firstPos <= currentPos) {
                        selectNewArea = this.pendingSelectState;
                    } else {
                        selectNewArea = !this.pendingSelectState;
                    }
                    if (!this.fromLongPress || i2 != this.lastPosition) {
                        View child = layoutManager.findViewByPosition(i2);
                        if (child != null) {
                            RecyclerView.ViewHolder viewHolder = this.recyclerView.getChildViewHolder(child);
                            if (viewHolder instanceof ImageHolder) {
                                ((ImageHolder) viewHolder).setChecked(selectNewArea);
                            }
                        }
                    }
                }
                // The cell at currentPos is set once more, using the value computed for the last
                // loop index, end.
                View child2 = layoutManager.findViewByPosition(currentPos);
                if (child2 != null) {
                    RecyclerView.ViewHolder viewHolder2 = this.recyclerView.getChildViewHolder(child2);
                    if (viewHolder2 instanceof ImageHolder) {
                        ((ImageHolder) viewHolder2).setChecked(selectNewArea);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideReset(int position) {
    }

    /**
     * Returns the adapter's own list, not a new one.
     */
    @Override
    public List getImages() {
        return this.images;
    }

    /**
     * Finds an entry's adapter position by skipping the album title and albums (groups.size()+1
     * rows) and the media title. Example with 3 albums: the first media entry is at 3+1+1 = 5.
     * Returns -1 when the entry is absent. image2 must not be null because equals is called on it.
     */
    @Override
    public int indexOfImage(ImageEntity image2) {
        int targetIndex = 0;
        if (!this.groups.isEmpty()) {
            targetIndex = 0 + this.groups.size() + 1;
        }
        if (!this.images.isEmpty()) {
            targetIndex++;
        }
        for (ImageEntity originImage : (List<ImageEntity>) this.images) {
            if (image2.equals(originImage)) {
                return targetIndex;
            }
            targetIndex++;
        }
        return -1;
    }

    /**
     * Passes the recycled album cover or media view to ImageLoader.clear; section rows need
     * nothing.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder vh) {
        if (vh instanceof GroupHolder) {
            app.image.ImageLoader.clear(this.activity, ((GroupHolder) vh).coverView);
        } else if (vh instanceof ImageHolder) {
            app.image.ImageLoader.clear(this.activity, ((ImageHolder) vh).imageView);
        }
    }

    /**
     * Each non-empty list adds its entries plus one section row, and an empty list adds nothing.
     * Example: 3 albums and 10 media give 4 + 11 = 15 rows.
     */
    @Override
    public int getItemCount() {
        return (this.groups.isEmpty() ? 0 : this.groups.size() + 1) + (this.images.isEmpty() ? 0 : this.images.size() + 1);
    }

    @Override
    public int getItemHeight(RecyclerView parent, int position) {
        // Section rows are 56 dp converted by DensityUtils, plus the top and bottom decoration
        // heights of the first child. Position 3 returns 0 when there are no albums, and position
        // 2 returns 0 when there is no media.
        if (isSectionType(position)) {
            if (position == 3 && this.groups.isEmpty()) {
                return 0;
            }
            if (position == 2 && this.images.isEmpty()) {
                return 0;
            }
            int decorationHeight = 0;
            if (parent.getChildCount() > 0) {
                View view = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (!(view == null || layoutManager == null)) {
                    decorationHeight = 0 + layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            return DensityUtils.dp2px(this.activity, 56.0f) + decorationHeight;
        } else if (position != 1) {
            return parent.getWidth() / GridSettings.getInstance().getColumnCount();
        } else {
            View itemView = this.inflater.inflate(ResourceIdsLarge.item_album, null);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            int padding = parent.getWidth() / GridSettings.getInstance().getValidMode();
            return itemView.getMeasuredHeight() + padding;
        }
    }

    @Override
    public String getHeaderText(int position) {
        // Returns an empty string unless both lists have entries. Positions up to groups.size()
        // get the albums text and later ones the media text; with 3 albums, positions 0 to 3 are
        // albums and 4 onward are media.
        if (this.groups.isEmpty() || this.images.isEmpty()) {
            return "";
        }
        if (position <= this.groups.size()) {
            return this.activity.getResources().getString(ResourceIds3.albums);
        }
        return this.activity.getResources().getString(ResourceIds3.media);
    }

    /**
     * The album index is position - 1, skipping the album title. The media index is position - 2 -
     * groups.size() when albums exist, and position - 1 otherwise. Example with 3 albums: position
     * 5 maps to media index 0.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            int index = position - 1;
            // A non-empty payload, such as the one sent with "check", refreshes only the
            // checkmark.
            if (payloads == null || payloads.isEmpty()) {
                groupHolder.bindGroup((GroupEntity) this.groups.get(index));
            } else {
                groupHolder.refreshCheck();
            }
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;
            int index2 = position - 1;
            if (!this.groups.isEmpty()) {
                index2 = (index2 - this.groups.size()) - 1;
            }
            if (payloads == null || payloads.isEmpty()) {
                // An index past the end of the media list leaves the holder as it was.
                if (index2 < this.images.size()) {
                    imageHolder.bindImage((ImageEntity) this.images.get(index2));
                }
            } else {
                imageHolder.updateSelectionState();
            }
        }
    }

    /**
     * The title reads albums only at position 0 when albums exist; every other section row is the
     * media title. The divider shows on any section row not at position 0, which puts it above the
     * media title when albums come first.
     */
    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int position, List payloads) {
        SectionHolder sectionHolder = (SectionHolder) holder;
        if (this.groups.isEmpty() || position != 0) {
            sectionHolder.titleView.setText(ResourceIds3.media);
        } else {
            sectionHolder.titleView.setText(ResourceIds3.albums);
        }
        // Titles show only when both lists are non-empty.
        boolean showSection = !this.groups.isEmpty() && !this.images.isEmpty();
        ViewUtils.setVisibility(sectionHolder.itemView, showSection ? View.VISIBLE : View.GONE);
        sectionHolder.dividerView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * View type 1 gets an inflated album tile; type 4 gets a new ImageItemView built in code.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        if (type == 1) {
            return new GroupHolder(this.inflater.inflate(ResourceIdsLarge.item_album, parent, false));
        }
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }
}
