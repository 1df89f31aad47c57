/*
 * Shows images under group section headers and lets the user select them by tap, long press or
 * dragging across items. Selection state lives in the shared SelectionManager2: holders write to
 * it, then read it back to set their view's selected state. Each change to an image rebinds its
 * section header with a payload, so the header's select-all box follows. Drag selection comes from
 * SlidingSelectLayout callbacks: onSlideStart fixes the anchor and the target state, and
 * onSlideSelect applies it across the dragged range. In preview mode, a tap opens the hosting
 * activity's preview instead.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.common.FileUtil;
import app.common.MediaPathUtils;

import java.util.List;

import app.gallery.GridSettings;
import app.gallery.SelectionManager2;

import app.gallery.widget.ImageItemView;
import app.gallery.widget.ImageItemView.ImageItemListener;

import app.image.ImageLoader;

public class ImageAdapter2 extends ImageGridAdapter2 implements SlidingSelectLayout.SlidingSelectListener {
    private final SelectionManager2 selector;
    private final BaseActivity activity;
    private SlidingSelectLayout slidingLayout;
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag began, set by onSlideStart.
     */
    private int lastPosition;
    /**
     * While true, onSlideSelect leaves the anchor item alone; onSlideStart resets it to false.
     */
    private boolean firstTouch;
    /**
     * State a drag applies: the opposite of the anchor item's selected state when the drag began.
     */
    private boolean selectTarget;

    public ImageAdapter2(BaseActivity activity, RecyclerView recyclerView, SelectionManager2 selector) {
        this.selectTarget = false;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selector = selector;
    }

    private BaseActivity getActivity() {
        return this.activity;
    }

    private SelectionManager2 getSelector() {
        return this.selector;
    }

    private RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    private SlidingSelectLayout getSlidingLayout() {
        return this.slidingLayout;
    }

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup group, int i) {
        return this.new ImageGroupHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_image_section, group, false));
    }

    /**
     * A given sliding layout becomes the drag source and is also handed to the selector. With a
     * null recyclerView, the list is looked up inside the sliding layout, so a sliding layout must
     * have been attached by this call or an earlier one.
     */
    public void attachLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setSlidingSelectListener(this);
            this.selector.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.slidingLayout.findViewById(ResourceIds2.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        // The adapter's own list is refilled in place, so items must not be null, and later
        // changes to the argument list do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public void onSlideSelect(int start, int end) {
        // Drags change selection only while selection mode is on.
        if (this.selector.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                boolean selected = false;
                // Each position in the range gets a state from its side of the anchor. Example:
                // anchor 10 with target true, then start 12 and end 8. Positions 8 to 10 become
                // true and 11 and 12 become false, so items past the anchor on the far side
                // revert.
                for (int position = min; position <= max; position++) {
                    if (position < lastPosition && start < end) {
                        selected = !selectTarget;
                    } else if (position > lastPosition && start > end) {
                        selected = !selectTarget;
                    } else {
                        selected = selectTarget;
                    }

                    // 判断是否需要跳过更新自身
                    boolean shouldSkip = firstTouch && position == lastPosition;
                    if (shouldSkip) { // 跳过自身
                        continue;
                    }

                    // Only laid-out views are updated; positions without a view are skipped, so
                    // their selection is not written to the selector.
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                        if (viewHolder instanceof ImageAdapter2.ImageHolder) {
                            ((ImageAdapter2.ImageHolder) viewHolder).setChecked(selected);
                        }
                    }
                }
                View itemView = layoutManager.findViewByPosition(end);
                if (itemView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                    if (viewHolder instanceof ImageAdapter2.ImageHolder) {
                        ((ImageAdapter2.ImageHolder) viewHolder).setChecked(selected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int position) {
        // Each drag starts with the anchor eligible for updates.
        this.firstTouch = false;
        this.lastPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageAdapter2.ImageHolder) {
                    // Starting on an unselected image makes the drag select, and starting on a
                    // selected one makes it deselect. If the anchor has no view or is not an image
                    // holder, the previous target is kept.
                    selectTarget = !((ImageAdapter2.ImageHolder) holder).imageView.isSelected();
                }
            }

        }
    }

    @Override
    public int getItemHeight(RecyclerView view, int i) {
        // A section header's height is the header dimension plus the top and bottom decoration of
        // the first child, or the dimension alone when the list has no children.
        if (this.isSectionType(i)) {
            int childCount = view.getChildCount();
            int decorationHeight = 0;
            if (childCount > 0) {
                View child = view.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (child != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(child)
                            + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (this.activity.getResources().getDimension(R.dimen.section_header_height) + decorationHeight);
        }
        // An image row is one column width tall, for example 1080 / 4 = 270 px.
        return view.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void onSlideReset(int i) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ImageAdapter2.ImageHolder) {
            ImageAdapter2.ImageHolder holder = (ImageAdapter2.ImageHolder) viewHolder;
            ImageLoader.clear(this.activity, holder.imageView);
        }

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int i, List payloads) {
        final ImageHolder holder = (ImageHolder) viewHolder;
        // A non-empty payload only refreshes the selected state, skipping the image reload.
        if (payloads != null && !payloads.isEmpty()) {
            holder.refreshChecked();
        } else {
            holder.bind((ImageEntity) this.items.get(i));
        }
    }

    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int i, List payloads) {
        ImageAdapter2.ImageGroupHolder groupHolder = (ImageAdapter2.ImageGroupHolder) holder;
        // Payload binds, such as the one setChecked sends to a section, only recompute the
        // select-all box.
        if (payloads != null && !payloads.isEmpty()) {
            groupHolder.updateCheck();
        } else {
            groupHolder.bind((ImageGroupEntity) this.items.get(i));
        }

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, int i) {
        return new ImageHolder(new ImageItemView(group.getContext()));
    }

    private class ImageGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        TextView title;
        ColorImageView checkBox;

        ImageGroupHolder(View view) {
            super(view);
            this.title = view.findViewById(ResourceIds2.section_title);
            this.checkBox = view.findViewById(ResourceIds2.section_check);
            this.checkBox.setTargetView(view.findViewById(ResourceIds2.section_check_target));
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group) {
            this.group = group;
            this.title.setText(group.getBucketName());
            this.updateCheck();
        }

        void updateCheck() {
            // The box is checked only when the selector holds every image of the group.
            this.checkBox.setSelected(getSelector().containsAllSelected(this.group.getImages()));
        }

        @Override
        public void onClick(View view) {
            // The new state is the inverse of the box. It is applied to all the group's images in
            // the selector, and then the visible items are refreshed through the adapter's
            // refreshChecked.
            boolean selected = !view.isSelected();
            getSelector().setItemsSelected(this.group.getImages(), selected);
            view.setSelected(selected);
            ImageAdapter2.this.refreshChecked();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements ImageItemListener {
        ImageEntity image;
        ImageItemView imageView;

        ImageHolder(View view) {
            super(view);
            this.imageView = (ImageItemView) view;
            this.imageView.setCheckable(true);
            this.imageView.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean state) {
            // A long press turns on drag selection and toggles this image.
            getSlidingLayout().setSlidingEnabled(true);
            this.setChecked(!this.imageView.isSelected());
        }

        @Override
        public void onItemClick(boolean previewMode) {
            if (!previewMode) {
                // Outside preview mode, a tap resets the view state, scrolls to the item when it
                // has a valid position, and toggles its selection.
                this.imageView.resetState();
                int adapterPosition = this.getAdapterPosition();
                if (ImageAdapter2.this.getRecyclerView() != null && adapterPosition >= 0) {
                    ImageAdapter2.this.getRecyclerView().smoothScrollToPosition(adapterPosition);
                }

                this.setChecked(!this.imageView.isSelected());
            } else {
                // The preview opens on the adapter's image list at this image's index. The
                // activity must be a BasePreviewActivity, or the cast throws.
                List images = ImageAdapter2.this.getImages();
                ((BasePreviewActivity) ImageAdapter2.this.getActivity()).showPreviewWithSource(images, images.indexOf(this.image), ImageAdapter2.this.getSelector());
            }

        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(ImageAdapter2.this.getActivity(), image, this.imageView);
            // A hidden path clears the text. Otherwise the formatted path shows only when there
            // are fewer than 5 columns.
            if (!image.isPathHidden()) {
                this.imageView.setPathText(MediaPathUtils.formatPath(image.getPath()));
                imageView.setPathVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                this.imageView.setPathText("");
            }

            // The date text is cleared unless the image is marked to show its date.
            if (!image.isDateShown()) {
                this.imageView.setDateText("");
            } else {
                this.imageView.setDateText(image.getDateText());
            }

            this.imageView.setGifVisible(FileUtil.isGifEntity(image));
            this.refreshChecked();
        }

        void setChecked(boolean select) {
            // The selector is updated first. Then the image's section header is rebound with a
            // check payload so its box follows, and finally this view is marked.
            ImageAdapter2.this.getSelector().setSelected(this.image, select);
            ImageGroupEntity group = this.image.getGroup();
            int index = items.indexOf(group);
            ImageAdapter2.this.notifyItemChanged(index, "check");
            this.imageView.setSelected(select);
        }

        void refreshChecked() {
            // The state comes from the selector, so a rebound view matches the selection rather
            // than its previous image.
            boolean selected = ImageAdapter2.this.getSelector().isSelected(this.image);
            this.imageView.setSelected(selected);
        }
    }

}
