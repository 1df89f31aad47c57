/*
 * Shows a flat grid of media, each row with a days-remaining label derived from trashKeepDays, and
 * handles tap, long-press and drag selection through a SelectionManager2 it owns. Entries live in
 * one raw list and are cast to ImageEntity wherever they are bound or selected. A long press turns
 * selection mode on; after that, taps on the main image flip checks and the SlidingSelectLayout
 * callbacks set the checks of the visible rows in the dragged range. attachViews must run before
 * any click or slide callback, since they use the stored RecyclerView.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ToastUtils;
import app.gallery.SelectionManager2;

import util.FileUtils;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter
        implements SlidingSelectLayout.SlidingSelectListener {
    private final BaseGalleryActivity activity;
    /**
     * Raw list whose entries every bind and selection step casts to ImageEntity.
     */
    private final List items = new ArrayList();
    private final SelectionManager2 selectionManager;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag began, compared against each index in onSlideSelect.
     */
    private int dragStartPosition;
    /**
     * Inverse of the start row's checkbox state at onSlideStart; it is the value a drag writes on
     * its forward side.
     */
    private boolean dragSelected = false;
    /**
     * Set by a long press that entered selection mode and selected its row, cleared by
     * onSlideStart; while true, onSlideSelect skips the start position.
     */
    private boolean selectionPending;

    public ImageAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager2();
    }

    /**
     * Elapsed whole days come from integer division; the result is delay - days - 1 while delay
     * exceeds days, else 0. Example: keep 30, taken 10.5 days ago, gives days 10 and a value of 19
     * with the plural string; 0 or 1 uses the singular one.
     */
    private String formatDateText(long dateTakenMillis) {
        int days = (int) ((System.currentTimeMillis() - dateTakenMillis) / DateUtils.DAY_IN_MILLIS);
        int delay = GalleryConfig.trashKeepDays;
        int daysAgo = delay > days ? Math.abs(delay - days - 1) : 0;
        int textResId = daysAgo >= 2 ? R.string.days : R.string.day;
        return activity.getString(textResId, String.valueOf(daysAgo));
    }

    /**
     * List.indexOf matches by equals and returns -1 when the entity is absent.
     */
    public int indexOfItem(ImageEntity image) {
        return this.items.indexOf(image);
    }

    @Override
    public void onSlideSelect(int startPosition, int endPosition) {
        if (this.selectionManager.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int from = Math.min(startPosition, endPosition);
                int to = Math.max(startPosition, endPosition);
                boolean isSelected = false;
                for (int i = from; i <= to; ++i) {
                    if (i >= this.dragStartPosition || startPosition >= endPosition) {
                        if (i > this.dragStartPosition && startPosition > endPosition) {
                            isSelected = !this.dragSelected;
                        } else {
                            isSelected = this.dragSelected;
                        }
                    } else {
                        isSelected = !this.dragSelected;
                    }
                    // Rows without a view, such as those off screen, are skipped as well as the
                    // pending start row.
                    if (!selectionPending || i != this.dragStartPosition) {
                        View itemView = layoutManager.findViewByPosition(i);
                        if (itemView != null) {
                            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(itemView);
                            if (holder instanceof ImageHolder) {
                                ((ImageHolder) holder).toggleSelection(isSelected);
                            }
                        }
                    }
                }
                // The endPosition row also gets the value computed for the loop's last index.
                View endItem = layoutManager.findViewByPosition(endPosition);
                if (endItem != null) {
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(endItem);
                    if (holder instanceof ImageHolder) {
                        ((ImageHolder) holder).toggleSelection(isSelected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int startPosition) {
        selectionPending = false;
        dragStartPosition = startPosition;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View startView = layoutManager.findViewByPosition(startPosition);
        if (startView != null) {
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(startView);
            if (holder instanceof ImageHolder) {
                dragSelected = !((ImageHolder) holder).checkBox.isSelected();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onSlideReset(int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        ImageEntity image = (ImageEntity) this.items.get(position);
        ImageLoader.load(activity, image, imageHolder.thumbnail);
        imageHolder.dateLabel.setText(formatDateText(image.getDateTaken()));
        // INVISIBLE rather than GONE, so the label keeps its space when trashKeepDays is
        // negative.
        imageHolder.dateLabel.setVisibility(GalleryConfig.trashKeepDays < 0 ? View.INVISIBLE : View.VISIBLE);
        if (image.isVideo()) {
            imageHolder.icon.setVisibility(View.VISIBLE);
        } else {
            imageHolder.icon.setVisibility(View.GONE);
        }
        // The info container shows for videos and GIFs, while the icon inside it shows only for
        // videos.
        imageHolder.durationContainer.setVisibility(image.isVideo() || FileUtil.isGifEntity(image) ? View.VISIBLE : View.GONE);
        imageHolder.bind(image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(R.layout.gallery_item_rv_image, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            // Passes the thumbnail to ImageLoader.clear when a row is recycled, so a reused view
            // does not keep its previous load.
            ImageLoader.clear(activity, ((ImageHolder) holder).thumbnail);
        }
    }

    /**
     * When recyclerView is null the grid is found by id inside the stored sliding layout, so a
     * layout must have been given in this call or an earlier one.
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
     * and selecting every item.
     */
    public void setSelectionMode(boolean select) {
        if (!this.selectionManager.isSelectionMode()) {
            this.selectionManager.setSelectionMode(true);
        }
        if (!select) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.replaceSelected(this.items);
        }
        refreshChecks();
    }

    public List getItems() {
        return this.items;
    }

    public SelectionManager2 getSelectionManager() {
        return this.selectionManager;
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * retainSelected gets the caller's list, whose contents now match items.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.retainSelected(items);
        }
        notifyDataSetChanged();
    }

    public void enterSelectionMode() {
        this.selectionManager.setSelectionMode(true);
        refreshChecks();
    }

    /**
     * refreshChecks rebinds every row, and bind hides the checkbox when the mode is off.
     */
    public void exitSelectionMode() {
        this.selectionManager.setSelectionMode(false);
        refreshChecks();
    }

    /**
     * Click and long-click listeners sit on both item_rl_main and the row itself, so onClick tells
     * them apart by view id.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View durationContainer;
        ImageView icon;
        TextView dateLabel;
        ClickAnimImageView thumbnail;
        ImageEntity entity;
        ColorImageView checkBox;

        ImageHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.item_rl_img);
            this.checkBox = view.findViewById(R.id.item_rl_check);
            this.checkBox.setColorTarget(view.findViewById(R.id.item_rl_check_bg));
            this.durationContainer = view.findViewById(R.id.item_rl_info_container);
            this.icon = view.findViewById(R.id.item_rl_info_icon);
            this.dateLabel = view.findViewById(R.id.item_rl_date_label);
            view.findViewById(R.id.item_rl_main).setOnClickListener(this);
            view.findViewById(R.id.item_rl_main).setOnLongClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void setSelectedState(boolean selected) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.itemView.setSelected(selected);
            this.checkBox.setSelected(selected);
        }

        /**
         * Reads the entity from items at the current adapter position instead of the bound field,
         * so that position must be valid, as onClick checks; the "check" notification then rebinds
         * the row from the manager.
         */
        void toggleSelection(boolean select) {
            selectionManager.setSelected((ImageEntity) items.get(getAdapterPosition()), select);
            this.checkBox.setSelected(select);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        /**
         * Outside selection mode the checkbox is hidden and the row unselected, but the checkbox's
         * own selected state is left unchanged.
         */
        void bind(ImageEntity entity) {
            this.entity = entity;
            if (selectionManager.isSelectionMode()) {
                setSelectedState(selectionManager.isSelected(entity));
            } else {
                this.checkBox.setVisibility(View.GONE);
                this.itemView.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            if (selectionManager.isSelectionMode() && v.getId() == R.id.item_rl_main) {
                thumbnail.playClickAnim();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                if (position >= 0) {
                    toggleSelection(!this.checkBox.isSelected());
                }
                return;
            }
            if (selectionManager.isSelectionMode()) {
                ((BasePreviewActivity) activity).showPreviewWithSource(items, items.indexOf(this.entity), selectionManager);
            } else if (TextUtils.isEmpty(this.entity.getPath()) || !FileUtils.fileExists(this.entity.getPath())) {
                ToastUtils.showBottomToastRes(activity, R.string.file_not_exist);
            } else {
                ((BasePreviewActivity) activity).showPreview(items, items.indexOf(this.entity), null);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            this.thumbnail.playClickAnim();
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                selectionPending = true;
                int position = getAdapterPosition();
                if (position >= 0) {
                    selectionManager.setSelected((ImageEntity) items.get(position), true);
                }
                refreshChecks();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            }
            return true;
        }
    }
}
