/*
 * Feeds a RecyclerView grid of album groups in which a group with album id 99 is shown as a
 * section title row (view type 1) and every other group as an album cell with cover, count, pin
 * and removable-volume markers (view type 2). An adapter-owned SelectionManager holds the
 * selection mode and the selected groups: item holders read it in refreshState, and taps and long
 * presses write to it and then call refreshChecked to redraw the rows. setGroups swaps the list
 * and, while in selection mode, narrows the selection to the new visible groups. getItemHeight
 * gives the layout an estimated row height without binding a holder.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.GalleryConfig;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import util.DensityUtils;
import app.common.FileUtil;
import app.image.ImageLoader;

public class AlbumGroupAdapter extends ImageGridAdapter2 {
    private final BaseGalleryActivity activity;
    private final SelectionManager selectionManager;

    /**
     * Raw list cast to GroupEntity on every access; it is replaced by reference in setGroups, not
     * copied.
     */
    private List groups = new ArrayList<>();
    private int sourceType;

    public AlbumGroupAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager();
    }

    @Override
    public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new GroupTitleHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.albumGroupTitleLayout, parent, false));
    }


    /**
     * Selection mode is forced on either way; check true selects every visible group (section rows
     * with id 99 excluded), false clears the selection.
     */
    public void setSelectionMode(boolean check) {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
        }
        if (!check) {
            selectionManager.clearSelection();
        } else {
            selectionManager.replaceSelected(getVisibleGroups());
        }
        refreshChecked();
    }

    /**
     * Iterates a copy of the current list and drops the album id 99 entries, which getItemViewType
     * treats as section rows; a new list is returned on each call.
     */
    public List getVisibleGroups() {
        List list = new ArrayList();
        for (GroupEntity group : new ArrayList<GroupEntity>(groups)) {
            if (group.getAlbumId() != 99) {
                list.add(group);
            }
        }
        return list;
    }

    public SelectionManager getSelector() {
        return selectionManager;
    }

    public void setGroups(List groups) {
        this.groups = groups;
        if (selectionManager.isSelectionMode()) {
            // Selected groups are checked against the new list only while in selection mode;
            // outside it the selection is left untouched.
            selectionManager.retainSelected(getVisibleGroups());
        }
        notifyDataSetChanged();
    }

    public void enterSelectionMode() {
        selectionManager.setSelectionMode(true);
        refreshChecked();
    }

    public void exitSelectionMode() {
        selectionManager.setSelectionMode(false);
        refreshChecked();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the id of a group changes whenever the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ((GroupEntity) groups.get(position)).getAlbumId() == 99 ? 1 : 2;
    }

    /**
     * Sections return 36 dp plus the top and bottom decoration of the first attached child (0 when
     * no child is attached). Album cells return a square cover width of parent width /
     * getValidMode plus the measured height of a freshly inflated item layout; for example, 1080
     * px with mode 3 gives 360 + that height. A new view is inflated on every call.
     */
    @Override
    public int getItemHeight(RecyclerView parent, int position) {

        if (isSectionType(position)) {
            int decoration = 0;
            if (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (child != null && layoutManager != null) {
                    decoration = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);

                }
            }
            return DensityUtils.dpToPx(activity, 36.0F) + decoration;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View itemView = activity.getLayoutInflater().inflate(ResourceIdsLarge.albumGroupItemLayout, null);
        itemView.measure(widthSpec, heightSpec);
        return parent.getWidth() / GridSettings.getInstance().getValidMode() + itemView.getMeasuredHeight();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupItemHolder) {
            GroupItemHolder groupItemHolder = (GroupItemHolder) holder;
            // Cancels or frees the cover image load so a recycled holder does not receive an image
            // meant for its previous group.
            ImageLoader.clear(activity, groupItemHolder.coverView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupItemHolder) {
            GroupItemHolder groupItemHolder = (GroupItemHolder) holder;
            // Any non-empty payload only re-runs refreshState, keeping the loaded cover and texts;
            // an empty or null payload list does a full bind.
            if (payloads != null && !payloads.isEmpty()) {
                groupItemHolder.refreshState();
            } else {
                groupItemHolder.bind((GroupEntity) groups.get(position));
            }
        }
    }

    @Override
    public void bindSection(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupTitleHolder) {
            GroupTitleHolder groupTitleHolder = (GroupTitleHolder) holder;
            // Payload updates leave section titles as they are, since a title does not depend on
            // selection.
            if (payloads == null || payloads.isEmpty()) {
                groupTitleHolder.bindTitle((GroupEntity) groups.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GroupItemHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.albumGroupItemLayout, parent, false));
    }


    private static class GroupTitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        GroupTitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds2.groupTitleText);
        }

        void bindTitle(GroupEntity group) {
            titleView.setText(group.getBucketName());
        }
    }

    private class GroupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView coverView;
        ColorImageView checkView;
        TextView countView;
        ColorImageView pinBadge;
        TextView titleView;
        ImageView pinIcon;
        ImageView exifIcon;

        GroupItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ResourceIds2.albumCover);
            pinIcon = itemView.findViewById(ResourceIds2.albumPinIcon);
            pinBadge = itemView.findViewById(ResourceIds2.albumPinBadge);
            checkView = itemView.findViewById(ResourceIds2.albumCheck);
            checkView.setLinkedView(itemView.findViewById(ResourceIds2.albumCheckBg));
            exifIcon = itemView.findViewById(ResourceIds2.albumExifIcon);
            titleView = itemView.findViewById(ResourceIds2.albumTitle);
            countView = itemView.findViewById(ResourceIds2.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverView);
            // The count is formatted into the albumItemCount string resource with the group size
            // as the argument.
            countView.setText(activity.getString(ResourceIds3.albumItemCount, group.getCount()));
            titleView.setText(group.getBucketName());
            // group must be stored before refreshState, which reads its pin flag, path and
            // selected state.
            this.group = group;
            refreshState();
        }

        void refreshState() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);

            // Short-circuit order means FileUtil.isInRemovableVolume only runs when exif is enabled, the
            // album is not a system album, and the path is non-empty.
            boolean showExif = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath())
                    && FileUtil.isInRemovableVolume(group.getPath());

            exifIcon.setVisibility(showExif ? View.VISIBLE : View.GONE);
            // The check mark is shown only in selection mode, and its selected state comes from
            // the SelectionManager, not from the view.
            if (selectionManager.isSelectionMode()) {
                boolean selected = selectionManager.isSelected(group);
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selected);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            coverView.startClickAnim();
            if (!selectionManager.isSelectionMode()) {
                AlbumImageActivity.startWithType(activity, group, sourceType);
            } else {
                // The new state is the inverse of what the check view currently shows, so it
                // follows the last bound state rather than the SelectionManager.
                boolean newSelectedState = !checkView.isSelected();
                selectionManager.setSelected(group, newSelectedState);
                refreshChecked();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.startClickAnim();
            // Outside selection mode a long press enters it and selects this group; inside it only
            // plays the animation. The event is consumed either way so no click follows.
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                selectionManager.setSelected(group, true);
                refreshChecked();
            }
            return true;
        }
    }
}
