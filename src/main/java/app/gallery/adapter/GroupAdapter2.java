/*
 * Shows albums and album groups in one RecyclerView grid, using an album cell or a group cell for
 * each entry according to GroupEntity.isGroup(). Each holder's clicks and long presses act on the
 * shared SelectionManager, open the next screen, or start a drag through the ItemTouchHelper. A
 * drag reorders items via onItemMove, which saves a copy of the new order on a background
 * executor. Selection changes refresh every row with the "check" payload, so onBindItem reruns
 * only updateState and does not rebind covers. The mode fixed at construction controls behaviour:
 * only mode 0 allows long-press drag and selection, while modes 1 and 2 dim or block items.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.common.AppSettings;
import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.HeaderDecorationProvider;
import com.prisario.gallery.view.recyclerview.ScaleFeedbackListener;
import com.prisario.gallery.view.square.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import executor.BackgroundExecutor;
import outline.ViewOutlineUtils;
import org.greenrobot.eventbus.EventBus;
import event.MediaRefreshEvent;
import util.DensityUtils;
import util.FileUtils;
import util.ToastUtil;
import app.image.ImageLoader;
import callback.GroupListCallback;

public class GroupAdapter2 extends BaseAdapter2 implements HeaderDecorationProvider, GroupListCallback {

    /**
     * Backing list of GroupEntity rows. It is changed in place by replaceItems and by drag moves,
     * and getItems hands out this same list rather than a copy.
     */
    private final List items = new ArrayList();
    private final BaseActivity activity;
    private final ItemTouchHelper touchHelper;
    private final RecyclerView recyclerView;
    private final SelectionManager selectionManager;
    /**
     * Fixed for the adapter's life. The values 0, 1 and 2 are tested below, and any value other
     * than 0 turns long presses into no-ops.
     */
    private final int mode;
    /**
     * When a group row binds, AlbumHelper.containsGroupId checks this list, and a match marks that
     * group disabled. Set it before the rows bind so they pick it up.
     */
    private List sourceList;

    public GroupAdapter2(BaseActivity baseActivity, ItemTouchHelper itemTouchHelper, RecyclerView recyclerView, SelectionManager manager, int mode) {
        this.activity = baseActivity;
        this.touchHelper = itemTouchHelper;
        this.recyclerView = recyclerView;
        this.selectionManager = manager;
        this.mode = mode;
    }

    /**
     * True for 0 through getItemCount() - 1. It is used to drop move callbacks that point outside
     * the list.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Moves one entry by swapping neighbours one step at a time, so every item between the two
     * positions shifts by one. Example: moving [A,B,C,D] from 1 to 3 swaps (1,2) then (2,3),
     * giving [A,C,D,B]. Equal positions leave the list unchanged.
     */
    private void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
    }

    /**
     * Pinned entries cannot be dragged. A negative position, such as that of a holder no longer in
     * the adapter, is refused as well.
     */
    public boolean isDraggable(int position) {
        if (position < 0) {
            return false;
        }
        return !((GroupEntity) this.items.get(position)).isPin();
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Rebinds every row with the "check" payload. onBindItem sees the non-empty payload list and
     * calls only updateState, so covers are not reloaded.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only album holders load a cover through ImageLoader, so only they have an image cleared
        // when recycled.
        releaseCoverImage((BaseViewHolder) holder);
    }

    public void releaseCoverImage(BaseViewHolder baseViewHolder) {
        if (baseViewHolder instanceof GroupAdapter2.AlbumViewHolder) {
            GroupAdapter2.AlbumViewHolder viewHolder = (GroupAdapter2.AlbumViewHolder) baseViewHolder;
            ImageLoader.clear(activity, viewHolder.coverImage);
        }
    }

    /**
     * Replaces the whole content and redraws every row at once. There is no per-item diff.
     */
    public void replaceItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void setSourceList(List sourceList) {
        this.sourceList = sourceList;
    }

    /**
     * Scales the view to 1.05 when raised and back to 1.0 when dropped, over 100 ms.
     */
    public void animateScale(boolean scaleUp, View target) {
        float targetScale = scaleUp ? 1.05f : 1f;
        target.animate().scaleX(targetScale).scaleY(targetScale).setDuration(100).start();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both ends must lie inside the list. Otherwise the move is ignored and nothing is saved.
        if (this.isValidPosition(fromPosition) && this.isValidPosition(toPosition)) {
            this.moveItem(fromPosition, toPosition);
            // Persist the new order off the main thread
            final List snapshot = new ArrayList(GroupAdapter2.this.items);
            BackgroundExecutor.getSerialExecutor().execute(() -> {
                AlbumDatabase.getInstance().saveGroupOrder(snapshot);
            });
            // The sort type is recorded on every valid move step, not only when the drag ends.
            AppSettings.getInstance().setAlbumSortType(4);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes whenever it is moved or the list is
        // replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Groups report view type 5 and albums type 1. onCreateItemHolder relies on this pairing
        // to pick the layout.
        return ((GroupEntity) this.items.get(position)).isGroup() ? 5 : 1;
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int adapterPosition) {
        // Both specs have size 0 and mode 0, which is MeasureSpec.UNSPECIFIED, so the inflated
        // album layout reports its natural height.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        final View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_album, null);
        inflate.measure(makeMeasureSpec, heightSpec);
        // Height is the RecyclerView width divided by GridSettings' valid mode, plus the measured
        // height, in integer pixels. Example: width 1080 with mode 3 gives 360, and a measured 120
        // makes 480. A new album view is inflated on every call.
        return recyclerView.getWidth() / GridSettings.getInstance().getValidMode() + inflate.getMeasuredHeight();
    }

    @Override
    public int getDataCount() {
        return this.items.size();
    }

    @Override
    public void onBindItem(BaseViewHolder baseViewHolder, int i, List list) {
        // A null or empty payload list means a full bind. Any payload means only selection and pin
        // state changed, so only updateState runs.
        if (baseViewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                viewHolder.bind((GroupEntity) this.items.get(i));
            } else {
                viewHolder.updateState();
            }
        }
        if (baseViewHolder instanceof GroupAdapter2.GroupViewHolder) {
            GroupAdapter2.GroupViewHolder viewHolder = (GroupAdapter2.GroupViewHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                viewHolder.bind((GroupEntity) this.items.get(i));
            } else {
                viewHolder.updateState();
            }
        }
    }

    @Override
    public BaseViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
        // Type 5 gets the group layout; every other type gets the album layout.
        return i == 5 ? new GroupAdapter2.GroupViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_album_group, viewGroup, false)) : new GroupAdapter2.AlbumViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_album, viewGroup, false));
    }

    /**
     * Album cell. updateState reads the bound GroupEntity kept here, so bind must run before any
     * payload-only update.
     */
    private class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {

        GroupEntity group;
        RoundImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ImageView lockIcon;
        ColorImageView checkBox;
        TextView nameText;
        TextView countText;

        AlbumViewHolder(View view) {
            super(view);
            this.coverImage = (RoundImageView) view.findViewById(ResourceIds2.album_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.album_pin_icon);
            this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.album_pin_badge);
            this.lockIcon = (ImageView) view.findViewById(ResourceIds2.album_lock_icon);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.album_check);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.album_check_background));
            this.nameText = (TextView) view.findViewById(ResourceIds2.album_name);
            this.countText = (TextView) view.findViewById(ResourceIds2.album_count);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleDown() {
            animateScale(false, this.itemView);
            EventBus.getDefault().post(new MediaRefreshEvent());
        }

        @Override
        public void onScaleUp() {
            animateScale(true, this.itemView);
        }

        /**
         * The entity is stored before updateState because updateState reads this.group for pin,
         * lock and selection state.
         */
        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(GroupAdapter2.this.activity, group, this.coverImage);
            this.countText.setText(GroupAdapter2.this.activity.getString(ResourceIds3.album_count_format, new Object[]{Integer.valueOf(group.getCount())}));
            this.nameText.setText(group.getBucketName());
            this.group = group;
            updateState();
        }

        void updateState() {
            // Mode 2 dims the whole cell. In select mode the alpha is set again further down, and
            // that value replaces this one.
            if (mode == 2) {
                itemView.setAlpha(0.4f);
            } else {
                itemView.setAlpha(1.0f);
            }

            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            // The lock shows only when GalleryConfig.showSdLogo is on, the album is not a system
            // album, and its path is protected.
            boolean existsLock = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(this.group) && FileUtils.isProtectedPath(this.group.getPath());
            this.lockIcon.setVisibility(existsLock ? View.VISIBLE : View.GONE);

            if (selectionManager.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(this.group);
                this.checkBox.setSelected(selected);
                // Album id 6 cannot be selected: its check box is hidden and the cell is dimmed.
                // onClick ignores taps on it too.
                if (this.group.getAlbumId() == 6) {
                    this.checkBox.setVisibility(View.GONE);
                    this.itemView.setAlpha(0.4f);
                } else {
                    this.itemView.setAlpha(1.0f);
                }
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Clears the cover's pressed look before any branch runs, including the early returns.
            this.coverImage.resetPressState();
            // Mode 2 blocks both opening and selecting, and only shows a tip.
            if (mode == 2) {
                ToastUtil.show(activity, ResourceIds3.item_disabled_tip);
                return;
            } else if (!selectionManager.isSelectMode()) {
                // Outside select mode the album id picks the screen: 3 opens the video album, 6
                // the address album, and any other id opens this album's images.
                if (this.group.getAlbumId() == 3) {
                    VideoAlbumActivity.start(activity);
                } else if (this.group.getAlbumId() == 6) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, this.group);
                    return;
                }
            } else {
                int position = getAdapterPosition();
                if (this.group.getAlbumId() == 6) {
                    return;
                }
                // Scrolls the tapped cell into view before toggling its selection.
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                // The new state is the inverse of the check box as currently drawn. Every row is
                // then refreshed with the check payload.
                boolean selet = !this.checkBox.isSelected();
                selectionManager.setSelected(this.group, selet);
                notifyCheckChanged();
                return;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.coverImage.resetPressState();
            // Any mode other than 0 consumes the long press without selecting or dragging.
            if (mode != 0) {
                return true;
            }
            // A drag starts only when a touch helper was given and no item animation is running.
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            // The first long press enters select mode with this album selected. Later long presses
            // only start drags.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(this.group, true);
                notifyCheckChanged();
                // The position is read now, and the scroll to it is posted 500 ms later.
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(position);
                    }, 500L);
                }
            }
            return true;
        }

    }

    /**
     * Group cell that shows several album covers. It caches a disabled flag at bind time, so a
     * sourceList change takes effect only on a full bind, not on a check payload.
     */
    private class GroupViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {

        GroupEntity group;
        boolean disabled;
        View dimmedView;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ColorImageView checkBox;
        TextView nameText;

        GroupViewHolder(View view) {
            super(view);
            this.dimmedView = view.findViewById(ResourceIds2.group_dim_layout);
            this.coverView = (GroupCoverView) view.findViewById(ResourceIds2.group_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.album_pin_icon);
            this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.album_pin_badge);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.album_check);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.album_check_background));
            this.nameText = (TextView) view.findViewById(ResourceIds2.album_name);
            ViewOutlineUtils.setRoundRect(this.coverView, DensityUtils.dp2px(GroupAdapter2.this.activity, 8.0f));
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleDown() {
            animateScale(false, this.itemView);
            EventBus.getDefault().post(new MediaRefreshEvent());
        }

        @Override
        public void onScaleUp() {
            animateScale(true, this.itemView);
        }

        /**
         * Sets group and disabled before updateState, which reads both.
         */
        public void bind(GroupEntity group) {
            this.group = group;
            this.disabled = computeDisabled();
            this.coverView.setCovers(GroupAdapter2.this.activity, group.getCoverAlbumList());
            updateState();
            this.nameText.setText(group.getBucketName());
        }

        /**
         * Disabled when mode is 1 and the group is empty, or when AlbumHelper finds this group in
         * sourceList. Because && binds tighter than ||, the sourceList test applies in every mode.
         */
        boolean computeDisabled() {
            return mode == 1 && this.group.getCount() == 0 || AlbumHelper.containsGroupId(sourceList, this.group);
        }

        void updateState() {
            this.dimmedView.setAlpha(this.disabled ? 0.4f : 1f);
            this.nameText.setAlpha(this.disabled ? 0.4f : 1f);
            // Mode 1 dims the check box and nothing here restores it. This holds because mode is
            // final for the adapter.
            if (mode == 1) {
                this.checkBox.setAlpha(0.4f);
            }

            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                // The check mirrors SelectionManager, so a toggle from any row shows here after
                // the check payload rebind.
                this.checkBox.setSelected(selectionManager.isSelected(this.group));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            this.coverView.resetPressState();
            // Disabled groups only show a tip: the group tip in mode 1, the general tip otherwise.
            if (this.disabled) {
                ToastUtil.show(activity, (mode == 1) ? ResourceIds3.group_disabled_tip : ResourceIds3.item_disabled_tip);
                return;
            }
            // Select mode toggles the group, except in mode 1, where the tap falls through to
            // opening the group.
            if (selectionManager.isSelectMode() && mode != 1) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean selected = !this.checkBox.isSelected();
                selectionManager.setSelected(this.group, selected);
                notifyCheckChanged();
                return;
            }
            // What opening does depends on the host: GroupListActivity enters the group,
            // GroupOperationActivity pushes it, and any other activity does nothing.
            if (activity instanceof GroupListActivity) {
                ((GroupListActivity) activity).enterGroup(this.group);
            } else if (activity instanceof GroupOperationActivity) {
                ((GroupOperationActivity) activity).pushGroup(this.group);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Disabled groups and any mode other than 0 consume the long press without resetting
            // the cover's press state.
            if (this.disabled) {
                return true;
            }
            if (mode != 0) {
                return true;
            }
            this.coverView.resetPressState();
            if (touchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            // As with albums, only the first long press enters select mode with this group
            // selected. The scroll to it follows 500 ms later.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(this.group, true);
                notifyCheckChanged();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(position);
                    }, 500L);
                }
            }
            return true;
        }

    }
}
