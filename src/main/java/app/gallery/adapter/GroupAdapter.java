/*
 * Backs a RecyclerView of albums and album groups laid out as a pinned block, a header row that
 * shows or hides the unpinned block, the unpinned entries and an optional trailing trash tile.
 * setData fills allGroups and counts pinned entries, splitGroups derives displayList and
 * unpinnedList, and getItemViewType, createHolder and bindHolder map each displayList position to
 * a grid or list holder picked by listMode. onItemMove reorders displayList on drag, shifts
 * pinnedCount when the header is crossed, rebuilds allGroups in place and saves the order off the
 * UI thread. Holders share selectionController and call notifyCheckChanged, whose payload makes
 * bindHolder refresh only check and pin state.
 */
package app.gallery.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.GroupListCallback;
import app.common.AppSettings;
import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import executor.BackgroundExecutor;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.image.ImageLoader;
import storage.PermissionUtils;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;
import outline.ViewOutlineUtils;
import util.DensityUtils;
import util.FileUtils;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderDecorationProvider;
import com.prisario.gallery.view.recyclerview.ScaleFeedbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAdapter extends BaseGroupAdapter implements HeaderDecorationProvider, GroupListCallback {

    private final BaseActivity activity;
    private final SelectionManager selectionController;
    private final androidx.recyclerview.widget.ItemTouchHelper dragHelper;
    /**
     * Rows in display order: the first pinnedCount entries, the header entry at index pinnedCount,
     * then the unpinned entries while showUnpinned is true. Positions handled by getItemViewType
     * and bindHolder index into this list, and the trash tile takes index displayList.size(), one
     * past its end.
     */
    private final List<GroupEntity> displayList = new ArrayList<>();
    /**
     * Entries after the header, kept even while hidden so toggleUnpinnedItems can re-add them and
     * rebuildSourceList can append them back into the saved order.
     */
    private final List<GroupEntity> unpinnedList = new ArrayList<>();
    private final GalleryRecyclerView recyclerView;
    /**
     * The same list object given to setData and to selectionController.setGroups, without the
     * header; rebuildSourceList clears and refills it in place, so every holder of that reference
     * sees each reorder.
     */
    private List<GroupEntity> allGroups;
    /**
     * Trash item count passed to setData; only the trash tile holders show it.
     */
    private int totalCount;
    /**
     * Number of pinned entries, which is also the index of the header entry in displayList;
     * onItemMove adjusts it when a drag crosses the header.
     */
    private int pinnedCount;
    /**
     * Whether the unpinned entries are currently part of displayList; flipped by the header row.
     */
    private boolean showUnpinned = true;
    /**
     * Selects list-row view types 6, 7 and 8 instead of the grid types 1, 5 and 4.
     */
    private boolean listMode;

    public GroupAdapter(BaseActivity activity, androidx.recyclerview.widget.ItemTouchHelper dragHelper, GalleryRecyclerView recyclerView, SelectionManager selectionController) {
        this.activity = activity;
        this.selectionController = selectionController;
        this.dragHelper = dragHelper;
        this.recyclerView = recyclerView;
    }

    /**
     * Splits allGroups by position, not by entry type: indices below pinnedCount go to displayList
     * and the rest to unpinnedList, so pinned entries must lead the list. E.g. 5 groups with
     * pinnedCount 2 and showUnpinned true give displayList [g0, g1, header, g2, g3, g4] and
     * unpinnedList [g2, g3, g4].
     */
    private void splitGroups() {
        displayList.clear();
        unpinnedList.clear();
        for (int i = 0; i < allGroups.size(); i++) {
            if (i < pinnedCount) {
                displayList.add(allGroups.get(i));
            } else {
                unpinnedList.add(allGroups.get(i));
            }
        }
        // With no groups and the trash hidden there is nothing to separate, so no header is added
        // and displayList stays empty.
        if (!allGroups.isEmpty() || !GalleryConfig.hideTrash) {
            // Header entry that separates the pinned albums from the rest
            GroupEntity group = new GroupEntity(10, null);
            displayList.add(group);
            if (showUnpinned) {
                displayList.addAll(unpinnedList);
            }
        }
    }

    /**
     * Lets onItemMove ignore moves whose ends fall outside 0 to getItemCount() - 1.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Inverse of splitGroups after a move, relying on the header sitting at index pinnedCount.
     * E.g. with unpinned entries hidden, displayList [A, B, header] and unpinnedList [C, D] give
     * newList [A, B, header, C, D], then allGroups [A, B, C, D] and unpinnedList [C, D].
     */
    private void rebuildSourceList() {
        List<GroupEntity> newList = new ArrayList<>(displayList);
        // Hidden unpinned entries are not in displayList, so they are appended after the header to
        // stay in allGroups.
        if (!showUnpinned) {
            newList.addAll(unpinnedList);
        }
        allGroups.clear();
        unpinnedList.clear();
        int size = newList.size();
        for (int i = 0; i < size; ++i) {
            // Skip the header entry
            if (i == pinnedCount) {
                continue;
            }
            // Indices before pinnedCount are pinned and go only to allGroups.
            if (i > pinnedCount) {
                unpinnedList.add(newList.get(i));
            }
            allGroups.add(newList.get(i));
        }
    }

    /**
     * The unpinned entries sit right after the header at index pinnedCount, so inserting or
     * removing them there with matching range notifications avoids a full refresh. It adds or
     * removes according to showUnpinned, so that flag must already hold its new value.
     */
    private void toggleUnpinnedItems() {
        if (showUnpinned) {
            displayList.addAll(unpinnedList);
            notifyItemRangeInserted(pinnedCount + 1, unpinnedList.size());
        } else {
            displayList.removeAll(unpinnedList);
            notifyItemRangeRemoved(pinnedCount + 1, unpinnedList.size());
        }
    }

    /**
     * Returns the live list rather than a copy; its order changes whenever rows are dragged.
     */
    public List<GroupEntity> getAllGroups() {
        return allGroups;
    }

    /**
     * Subtracts entries with albumId 10, the id given to the header entry, so the result counts
     * only real albums and groups.
     */
    public int getRealGroupCount() {
        int count = 0;
        for (GroupEntity group : allGroups) {
            if (group.getAlbumId() == 10) {
                count++;
            }
        }
        return allGroups.size() - count;
    }

    /**
     * Reports rows that stay in place: out-of-range positions, pinned entries, the header while
     * unpinned entries are hidden, and entries with albumId 13.
     */
    public boolean isFixedPosition(int position) {
        if (position >= displayList.size() || position < 0) {
            return true;
        }
        GroupEntity group = displayList.get(position);
        if (group.isPin()) {
            return true;
        }
        if (!showUnpinned && group.getAlbumId() == 10) {
            return true;
        }
        return group.getAlbumId() == 13;
    }

    /**
     * Rebinds every row with the "check" payload, which bindHolder answers with updateViews or
     * updateCheck instead of a full bind, so album covers are not reloaded.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Only AlbumHolder covers are cleared from the image loader; other holder types are left as
     * they are.
     */
    public void releaseHolder(AlbumBaseHolder holder) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            ImageLoader.clear(activity, albumHolder.coverImage);
        }
    }

    /**
     * Keeps list itself without copying and counts entries with albumType 2 as pinned; splitGroups
     * then treats the first pinnedCount entries as pinned, so type 2 entries have to come first.
     * trashCount only feeds the trash tile text.
     */
    public void setData(List<GroupEntity> list, int trashCount) {
        allGroups = list;
        if (selectionController != null) {
            selectionController.setGroups(list);
        }
        pinnedCount = 0;
        for (GroupEntity group : list) {
            if (group.getAlbumType() == 2) {
                pinnedCount++;
            }
        }
        splitGroups();
        totalCount = trashCount;
        // The header and trash tile positions depend on pinnedCount and the list size, so the
        // whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Called from the holders' onScaleUp and onScaleDown: scales the row to 1.05 or back to 1.0
     * over 100 ms.
     */
    public void animateScale(boolean isEnlarge, View view) {
        float scale = isEnlarge ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }

    /**
     * Only stores the flag; no notification is sent here, so rows keep their old view type until
     * they are rebound.
     */
    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    /**
     * Applies one drag step. When the moved row crosses the header, the header shifts one place
     * and pinnedCount follows it, moving that row between the pinned and unpinned blocks. E.g.
     * displayList [A, B, header, C] with pinnedCount 2, move 0 to 2: the swaps give [B, header, A,
     * C] and pinnedCount becomes 1.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
            return;
        }

        if (fromPosition < toPosition) {
            if (pinnedCount > fromPosition && pinnedCount <= toPosition) {
                pinnedCount--;
            }
            // Adjacent swaps shift every row between the two ends by one place, instead of just
            // exchanging the two ends.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(displayList, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            // E.g. [A, B, header, C] with pinnedCount 2, move 3 to 1: the swaps give [A, C, B,
            // header] and pinnedCount becomes 3.
            if (pinnedCount < fromPosition && pinnedCount >= toPosition) {
                pinnedCount++;
            }
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(displayList, i, i - 1);
            }
        }

        // The full order without the header (hidden unpinned albums included) is saved off the UI
        // thread from a copy. The pinned count and sort type 4 are applied back on the UI thread,
        // reading pinnedCount as it is when that runs.
        rebuildSourceList();
        List<GroupEntity> order = new ArrayList<>(allGroups);
        BackgroundExecutor.getInstance().execute(() -> {
            AlbumDatabase.getInstance().saveGroupOrder(order);
            activity.runOnUiThread(() -> {
                AppSettings.getInstance().setPinnedAlbumCount(pinnedCount);
                AppSettings.getInstance().setAlbumSortType(4);
                notifyCheckChanged();
            });
        });
    }

    /**
     * Uses the position as the id, so an entry's id changes whenever it is dragged elsewhere.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a position to a view type: the header at pinnedCount is 2, the trash tile one past
     * displayList is 8 in list mode or 4 in grid mode, groups (isGroup) are 7 or 5, and other
     * albums 6 or 1. Position -1 also yields 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == -1) {
            return 1;
        }
        if (position == displayList.size()) {
            if (!GalleryConfig.hideTrash) {
                return listMode ? 8 : 4;
            }
        } else if (position == pinnedCount) {
            return 2;
        }
        GroupEntity group = displayList.get(position);
        if (!group.isGroup()) {
            return listMode ? 6 : 1;
        }
        return listMode ? 7 : 5;
    }

    /**
     * Estimates a row height by inflating and measuring a fresh layout at its natural size on
     * every call; the result depends only on the type, the mode and the parent, not on any entry.
     */
    @Override
    public int getItemHeight(RecyclerView parent, int type) {
        int decorationHeight = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Header rows add the top and bottom decoration of the first visible child, or nothing
        // when the list has no children or no layout manager.
        if (type == 2) {
            if (parent.getChildCount() > 0) {
                View firstChild = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    int topHeight = layoutManager.getTopDecorationHeight(firstChild);
                    int bottomHeight = layoutManager.getBottomDecorationHeight(firstChild);
                    decorationHeight = topHeight + bottomHeight;
                }
            }
            View headerView = activity.getLayoutInflater().inflate(ResourceIdsLarge.group_header, null);
            headerView.measure(widthMeasureSpec, heightMeasureSpec);
            return headerView.getMeasuredHeight() + decorationHeight;
        } else if (listMode) {
            View listHeader = activity.getLayoutInflater().inflate(ResourceIdsLarge.album_list_item, null);
            listHeader.measure(widthMeasureSpec, heightMeasureSpec);
            return listHeader.getMeasuredHeight();
        } else {
            View gridHeader = activity.getLayoutInflater().inflate(ResourceIdsLarge.album_grid_item, null);
            gridHeader.measure(widthMeasureSpec, heightMeasureSpec);
            // Grid covers are square, one column wide
            int coverHeight = parent.getWidth() / GridSettings.getInstance().getValidMode();
            return gridHeader.getMeasuredHeight() + coverHeight;
        }
    }

    /**
     * One slot past displayList holds the trash tile unless the trash is hidden.
     */
    @Override
    public int getContentItemCount() {
        return GalleryConfig.hideTrash ? displayList.size() : displayList.size() + 1;
    }

    /**
     * Full binds happen when payloads is null or empty; any payload, such as the one from
     * notifyCheckChanged, only refreshes pin and selection state. Header and trash rows are bound
     * fully either way.
     */
    @Override
    public void bindHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
        // Holders of view type 0 get no binding at all.
        if (holder.getItemViewType() == 0) {
            return;
        }

        if (holder instanceof SelectAllHolder) {
            ((SelectAllHolder) holder).refresh();
        } else if (holder.getItemViewType() == 4) {
            TrashHolder trashHolder = (TrashHolder) holder;
            trashHolder.titleText.setText(activity.getString(ResourceIds3.item_count, totalCount));
            if (selectionController.isSelectMode()) {
                trashHolder.itemView.setAlpha(0.4f);
                trashHolder.itemView.setEnabled(false);
            } else {
                trashHolder.itemView.setAlpha(1.0f);
                trashHolder.itemView.setEnabled(true);
            }
        } else if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                groupHolder.bind(displayList.get(position));
            } else {
                groupHolder.updateCheck();
            }
        } else if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                albumHolder.bind(displayList.get(position));
            } else {
                albumHolder.updateViews();
            }
        } else if (holder instanceof TrashCountHolder) {
            TrashCountHolder trashCountHolder = (TrashCountHolder) holder;
            trashCountHolder.countText.setText(activity.getString(ResourceIds3.item_count_short, totalCount));
            if (selectionController.isSelectMode()) {
                trashCountHolder.hiddenBadge.setVisibility(View.INVISIBLE);
                trashCountHolder.itemView.setAlpha(0.4f);
                trashCountHolder.itemView.setClickable(false);
            } else {
                trashCountHolder.hiddenBadge.setVisibility(View.GONE);
                trashCountHolder.itemView.setAlpha(1.0f);
                trashCountHolder.itemView.setClickable(true);
            }
        } else if (holder instanceof DragGroupHolder) {
            DragGroupHolder dragHolder = (DragGroupHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                dragHolder.bind(displayList.get(position));
            } else {
                dragHolder.updateViews();
            }
        } else if (holder instanceof DraggableAlbumHolder) {
            DraggableAlbumHolder draggableHolder = (DraggableAlbumHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                draggableHolder.bind(displayList.get(position));
            } else {
                draggableHolder.updateViews();
            }
        }
    }

    /**
     * Every holder created by createHolder extends AlbumBaseHolder, so the cast holds for this
     * adapter's rows.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((AlbumBaseHolder) holder);
    }

    /**
     * Inverse of getItemViewType: 2 header, 5 grid group, 4 grid trash, 7 list group, 8 list
     * trash, 6 list album, and any other type, including 1, a grid album.
     */
    @Override
    public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new SelectAllHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.group_header, parent, false));
        } else if (viewType == 5) {
            return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.group_grid_item, parent, false));
        } else if (viewType == 4) {
            // Grid trash and album items are inflated without a parent, so the root's layout_
            // attributes are ignored and the RecyclerView supplies default layout params.
            return new TrashHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.trash_grid_item, null));
        } else if (viewType == 7) {
            return new DragGroupHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.group_list_item, parent, false));
        } else if (viewType == 8) {
            return new TrashCountHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.trash_list_item, parent, false));
        } else if (viewType == 6) {
            return new DraggableAlbumHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.album_list_item, parent, false));
        } else {
            return new AlbumHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.album_grid_item, null));
        }
    }

    /**
     * Grid cell for a single album: loads the cover, shows name and item count, and handles
     * opening, selecting and starting drags.
     */
    private class AlbumHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {
        ClickAnimImageView coverImage;
        ImageView pinIcon;
        ImageView pathIcon;
        TextView nameText;
        TextView countText;
        ColorImageView checkBox;
        ColorImageView pinMask;
        GroupEntity group;

        AlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(ResourceIds2.album_cover);
            pinIcon = view.findViewById(ResourceIds2.pin_icon);
            pinMask = view.findViewById(ResourceIds2.pin_mask);
            checkBox = view.findViewById(ResourceIds2.check_box);
            checkBox.attachCheckBackground(view.findViewById(ResourceIds2.check_box_bg));
            pathIcon = view.findViewById(ResourceIds2.path_icon);
            nameText = view.findViewById(ResourceIds2.album_name);
            countText = view.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleDown() {
            animateScale(false, itemView);
        }

        @Override
        public void onScaleUp() {
            animateScale(true, itemView);
        }

        /**
         * The group is stored before updateViews, which reads it for pin and selection state.
         */
        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            countText.setText(activity.getString(ResourceIds3.item_count, group.getCount()));
            nameText.setText(group.getBucketName());
            this.group = group;
            updateViews();
        }

        void updateViews() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinMask.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            boolean showPath = false;
            // The external storage icon needs the config flag, a non-system album, a non-empty
            // path and a path on external storage.
            if (GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath()) && FileUtils.isExternalStoragePath(group.getPath())) {
                showPath = true;
            }
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
            if (selectionController.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setSelected(selectionController.isSelected(group));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        /**
         * Outside select mode albumId 3 opens the video album screen, 6 the address album screen
         * and anything else the album's images; in select mode the tap toggles this album's
         * selection instead.
         */
        @Override
        public void onClick(View view) {
            coverImage.performClickAnim();
            if (!selectionController.isSelectMode()) {
                if (group.getAlbumId() == 3) {
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == 6) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, group);
                }
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                // The new state is the opposite of the checkbox as last bound; notifyCheckChanged
                // then redraws every checkbox from selectionController.
                boolean select = !checkBox.isSelected();
                selectionController.setSelected(group, select);
                notifyCheckChanged();
            }
        }

        /**
         * Starts a drag when a drag helper exists and no item animation is running, and on the
         * first long press also enters select mode with this album selected. Returning true keeps
         * a click from following the long press.
         */
        @Override
        public boolean onLongClick(View view) {
            coverImage.performClickAnim();
            if (dragHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                dragHelper.startDrag(this);
            }
            if (!selectionController.isSelectMode()) {
                selectionController.setSelectMode(true);
                selectionController.setSelected(group, true);
                notifyCheckChanged();
                int position = getAdapterPosition();
                // getAdapterPosition gives -1 for a holder that is no longer bound, so no scroll
                // is queued then; otherwise the scroll runs after 500 ms.
                if (position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }
    }

    /**
     * List row for an album group, with a cover collage, pin marks, checkbox and a drag handle
     * that starts a drag as soon as it is touched.
     */
    private class DragGroupHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ScaleFeedbackListener {
        GroupCoverView cover;
        ImageView pinIcon;
        ColorImageView pinMask;
        TextView nameText;
        ColorImageView checkBox;
        ImageView dragHandle;
        GroupEntity group;

        DragGroupHolder(View view) {
            super(view);
            cover = view.findViewById(ResourceIds2.group_cover);
            pinIcon = view.findViewById(ResourceIds2.pin_icon);
            pinMask = view.findViewById(ResourceIds2.pin_mask);
            checkBox = view.findViewById(ResourceIds2.check_box);
            checkBox.attachCheckBackground(view.findViewById(ResourceIds2.check_box_bg));
            nameText = view.findViewById(ResourceIds2.album_name);
            dragHandle = view.findViewById(ResourceIds2.drag_handle);
            // Rounds the cover corners with an 8 dp radius converted to pixels.
            ViewOutlineUtils.clipRoundCorner(cover, DensityUtils.dp2px(activity, 8.0f));
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleDown() {
            animateScale(false, itemView);
        }

        @Override
        public void onScaleUp() {
            animateScale(true, itemView);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            cover.setCoverList(activity, group.getCoverAlbumList());
            updateViews();
            nameText.setText(group.getBucketName());
        }

        /**
         * The drag handle shows only in select mode and is dimmed to 40 % for pinned groups.
         */
        void updateViews() {
            dragHandle.setAlpha(group.isPin() ? 0.4f : 1.0f);
            dragHandle.setVisibility(selectionController.isSelectMode() ? View.VISIBLE : View.GONE);
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinMask.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionController.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setSelected(selectionController.isSelected(group));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (!selectionController.isSelectMode()) {
                GroupListActivity.start(activity, group, GalleryConfig.MEDIA_MODE_ALL);
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean select = !checkBox.isSelected();
                selectionController.setSelected(group, select);
                notifyCheckChanged();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (dragHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                dragHelper.startDrag(this);
            }
            // notifyCheckChanged runs both before and after the selection is set, each time
            // rebinding every row with the payload.
            if (!selectionController.isSelectMode()) {
                selectionController.setSelectMode(true);
                notifyCheckChanged();
                selectionController.setSelected(group, true);
                notifyCheckChanged();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }

        /**
         * On ACTION_DOWN the handle starts a drag unless recyclerView.isThumbPress() is true or an
         * item animation is running, and consumes the down event either way; other actions are
         * left unconsumed.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.isThumbPress() && !recyclerView.getItemAnimator().isRunning()) {
                    dragHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * List row for a single album; it follows AlbumHolder's open and select rules and
     * DragGroupHolder's handle behaviour, and shows the short count text.
     */
    private class DraggableAlbumHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ScaleFeedbackListener {
        ImageView coverImage;
        ImageView pinIcon;
        ImageView pathIcon;
        ImageView dragHandle;
        TextView nameText;
        TextView countText;
        ColorImageView checkBox;
        ColorImageView pinMask;
        GroupEntity group;
        boolean longPressed;

        DraggableAlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(ResourceIds2.album_cover);
            pinIcon = view.findViewById(ResourceIds2.pin_icon);
            pinMask = view.findViewById(ResourceIds2.pin_mask);
            checkBox = view.findViewById(ResourceIds2.check_box);
            checkBox.attachCheckBackground(view.findViewById(ResourceIds2.check_box_bg));
            pathIcon = view.findViewById(ResourceIds2.path_icon);
            nameText = view.findViewById(ResourceIds2.album_name);
            countText = view.findViewById(ResourceIds2.album_count);
            dragHandle = view.findViewById(ResourceIds2.drag_handle);
            dragHandle.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onScaleDown() {
            animateScale(false, itemView);
        }

        @Override
        public void onScaleUp() {
            animateScale(true, itemView);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            countText.setText(activity.getString(ResourceIds3.item_count_short, group.getCount()));
            nameText.setText(group.getBucketName());
            this.group = group;
            updateViews();
        }

        void updateViews() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinMask.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            dragHandle.setAlpha(group.isPin() ? 0.4f : 1.0f);
            boolean showPath = false;
            if (GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath()) && FileUtils.isExternalStoragePath(group.getPath())) {
                showPath = true;
            }
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
            dragHandle.setVisibility(selectionController.isSelectMode() ? View.VISIBLE : View.GONE);
            if (selectionController.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setSelected(selectionController.isSelected(group));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        /**
         * Same routing as AlbumHolder.onClick, without a click animation since the cover here is a
         * plain ImageView.
         */
        @Override
        public void onClick(View view) {
            if (!selectionController.isSelectMode()) {
                if (group.getAlbumId() == 3) {
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == 6) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, group);
                }
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean select = !checkBox.isSelected();
                selectionController.setSelected(group, select);
                notifyCheckChanged();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.isThumbPress() && !recyclerView.getItemAnimator().isRunning()) {
                    dragHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            if (dragHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                dragHelper.startDrag(this);
            }
            if (!selectionController.isSelectMode()) {
                longPressed = true;
                selectionController.setSelectMode(true);
                selectionController.setSelected(group, true);
                notifyCheckChanged();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }
    }

    /**
     * Grid cell for an album group with a rounded cover collage; outside select mode a tap opens
     * the group's list with MEDIA_MODE_ALL.
     */
    private class GroupHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {
        GroupCoverView cover;
        ImageView pinIcon;
        ColorImageView pinMask;
        TextView nameText;
        ColorImageView checkBox;
        GroupEntity group;

        GroupHolder(View view) {
            super(view);
            cover = view.findViewById(ResourceIds2.group_cover);
            pinIcon = view.findViewById(ResourceIds2.pin_icon);
            pinMask = view.findViewById(ResourceIds2.pin_mask);
            checkBox = view.findViewById(ResourceIds2.check_box);
            checkBox.attachCheckBackground(view.findViewById(ResourceIds2.check_box_bg));
            nameText = view.findViewById(ResourceIds2.album_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ViewOutlineUtils.clipRoundCorner(cover, DensityUtils.dp2px(activity, 8.0f));
        }

        @Override
        public void onScaleDown() {
            animateScale(false, itemView);
        }

        @Override
        public void onScaleUp() {
            animateScale(true, itemView);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            cover.setCoverList(activity, group.getCoverAlbumList());
            updateCheck();
            nameText.setText(group.getBucketName());
        }

        /**
         * Refreshes pin marks and the checkbox only; payload binds call it without the cover and
         * name updates of bind.
         */
        void updateCheck() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinMask.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            if (selectionController.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionController.isSelected(group);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            cover.performClickAnim();
            if (!selectionController.isSelectMode()) {
                GroupListActivity.start(activity, group, GalleryConfig.MEDIA_MODE_ALL);
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean select = !checkBox.isSelected();
                selectionController.setSelected(group, select);
                notifyCheckChanged();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (dragHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                dragHelper.startDrag(this);
            }
            if (!selectionController.isSelectMode()) {
                selectionController.setSelectMode(true);
                selectionController.setSelected(group, true);
                notifyCheckChanged();
                int position = getAdapterPosition();
                if (position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }
    }

    /**
     * Header row between the pinned and unpinned entries; its toggle mirrors showUnpinned and its
     * text counts the unpinned entries whether they are shown or hidden.
     */
    private class SelectAllHolder extends AlbumBaseHolder implements View.OnClickListener {
        ImageView selectAllBox;
        TextView countText;

        public SelectAllHolder(View view) {
            super(view);
            selectAllBox = view.findViewById(ResourceIds2.header_toggle);
            selectAllBox.setSelected(showUnpinned);
            countText = view.findViewById(ResourceIds2.header_count);
            itemView.setOnClickListener(this);
        }

        void refresh() {
            selectAllBox.setSelected(showUnpinned);
            countText.setText(activity.getString(ResourceIds3.item_count, unpinnedList.size()));
        }

        @Override
        public void onClick(View view) {
            // The new visibility is the opposite of the toggle's current state, and showUnpinned
            // must change before toggleUnpinnedItems, which inserts or removes by its new value.
            showUnpinned = !selectAllBox.isSelected();
            selectAllBox.setSelected(showUnpinned);
            toggleUnpinnedItems();
        }
    }

    /**
     * List-mode trash row: shows the trash count and opens the trash screen only outside select
     * mode.
     */
    private class TrashCountHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView countText;
        ColorImageView hiddenBadge;

        TrashCountHolder(View view) {
            super(view);
            countText = view.findViewById(ResourceIds2.album_count);
            hiddenBadge = view.findViewById(ResourceIds2.check_box);
            hiddenBadge.setThemeColorEnabled(false);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!selectionController.isSelectMode()) {
                // From API 30, opening trash first needs storage access; without it all-files
                // access is requested with request code 2001 and the screen is not opened.
                if (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasStoragePermission()) {
                    PermissionUtils.requestAllFilesAccess(activity, 2001);
                    return;
                }
                TrashActivity.start(activity);
            }
        }

        /**
         * Enters select mode but returns false, so the long press is not reported as consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            selectionController.setSelectMode(true);
            return false;
        }
    }

    /**
     * Grid trash tile; its click is not gated on select mode here because bindHolder disables the
     * view while select mode is on.
     */
    private class TrashHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView titleText;

        TrashHolder(View view) {
            super(view);
            titleText = view.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasStoragePermission()) {
                PermissionUtils.requestAllFilesAccess(activity, 2001);
                return;
            }
            TrashActivity.start(activity);
        }

        /**
         * Enters select mode and returns true, consuming the long press.
         */
        @Override
        public boolean onLongClick(View view) {
            selectionController.setSelectMode(true);
            return true;
        }
    }
}
