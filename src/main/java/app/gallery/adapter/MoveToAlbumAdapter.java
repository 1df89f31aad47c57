/*
 * Lists destination albums for MoveToAlbumActivity, which must host this adapter because every
 * click handler casts the activity to it. setGroups copies the given groups and puts a placeholder
 * GroupEntity with album id 10 at index 0. getItemViewType maps that placeholder to 4 or 8, group
 * entries to 5 or 7 and plain albums to 1 or 6, using the larger value in selectMode, and
 * onCreateHolder builds the matching holder. A click on the placeholder opens the new-album
 * dialog, a group entry is entered, and an album entry is chosen as the move target. getItemHeight
 * estimates one item's height per view type by measuring a freshly inflated layout.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import app.common.GalleryConfig;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;
import util.FileUtils;
import app.image.ImageLoader;
import outline.ViewOutlineUtils;
import callback.GroupListCallback;

public class MoveToAlbumAdapter extends BaseGroupAdapter implements GroupListCallback {

    /**
     * The adapter owns this list and never replaces it; setGroups refills it in place.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    private final BaseActivity activity;
    /**
     * Switches every entry to its selectMode view type (8, 7 or 6). No notification is sent here,
     * so callers must rebind the items for the change to show.
     */
    private boolean selectMode;

    public MoveToAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Guards the get calls below when the list is empty.
        if (groups.isEmpty()) {
            return 1;
        }
        // The placeholder's id is checked before isGroup, so it always gets a new-album type
        // whatever isGroup returns for it.
        if (groups.get(position).getAlbumId() == 10) {
            return selectMode ? 8 : 4;
        }
        if (groups.get(position).isGroup()) {
            return selectMode ? 7 : 5;
        }
        return selectMode ? 6 : 1;
    }

    /**
     * Gives an estimated pixel height for an item of the given view type without binding any data
     * to it.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int viewType) {
        // Size 0 with mode 0 is MeasureSpec.UNSPECIFIED, so measure reports the layout's natural
        // size with no constraint.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        // Row types 8, 7 and 6 use the album_c layout's height plus the top and bottom decoration
        // of the first attached child. With no children attached, the decoration adds 0.
        if (viewType == 8 || viewType == 7 || viewType == 6) {
            int measureH = 0;
            if (recyclerView.getChildCount() > 0) {
                View item = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (item != null && layoutManager != null) {
                    measureH += layoutManager.getTopDecorationHeight(item);
                    measureH += layoutManager.getBottomDecorationHeight(item);
                }
            }
            View layout = activity.getLayoutInflater().inflate(R.layout.adapter_item_album_c, null);
            layout.measure(widthMeasureSpec, heightMeasureSpec);
            return measureH + layout.getMeasuredHeight();
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.adapter_item_grid, null);
        layout.measure(widthMeasureSpec, heightMeasureSpec);
        // The cover part is the list width divided by getValidMode(). For example, a width of 1080
        // px with a value of 4 gives 270 + the measured layout height.
        int width = recyclerView.getWidth() / GridSettings.getInstance().getValidMode();
        return width + layout.getMeasuredHeight();
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    @Override
    public void onBindHolder(AlbumBaseHolder holder, int position, List payloads) {
        if (holder instanceof NewAlbumHolder) {
            NewAlbumHolder newAlbumHolder = (NewAlbumHolder) holder;
            newAlbumHolder.refresh();
        } else if (holder instanceof GroupCoverHolder) {
            GroupCoverHolder groupCoverHolder = (GroupCoverHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                groupCoverHolder.refreshPin();
            } else {
                groupCoverHolder.bind(groups.get(position));
            }
        } else if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.refreshPin();
            } else {
                albumHolder.bind(groups.get(position));
            }
        } else if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                groupHolder.refreshPin();
            } else {
                groupHolder.bind(groups.get(position));
            }
        } else if (holder instanceof ThemedGroupCoverHolder) {
            ThemedGroupCoverHolder themedGroupCoverHolder = (ThemedGroupCoverHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                themedGroupCoverHolder.refreshPin();
            } else {
                themedGroupCoverHolder.bind(groups.get(position));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((AlbumBaseHolder) holder);
    }

    @Override
    public AlbumBaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Types 4 and 8 build the placeholder with two different layouts, 5 and 7 build group
        // covers, and 6 builds an album_c row.
        if (viewType == 4) {
            return new NewAlbumHolder(activity.getLayoutInflater().inflate(R.layout.adapter_item_new_album_f, parent, false));
        }
        if (viewType == 8) {
            return new NewAlbumHolder(activity.getLayoutInflater().inflate(R.layout.adapter_item_new_album_c, parent, false));
        }
        if (viewType == 5) {
            return new GroupCoverHolder(activity.getLayoutInflater().inflate(R.layout.fragment_group_cover_grid, parent, false));
        }
        if (viewType == 7) {
            return new ThemedGroupCoverHolder(activity.getLayoutInflater().inflate(R.layout.fragment_group_cover_grid_t, parent, false));
        }
        if (viewType == 6) {
            return new GroupHolder(activity.getLayoutInflater().inflate(R.layout.adapter_item_album_c, parent, false));
        }
        // Type 1, and any type not matched above, gets the grid album cell.
        return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.adapter_item_grid, parent, false));
    }

    /**
     * Only grid album cells have their cover load cleared; other holders are left as they are.
     */
    public void releaseHolder(AlbumBaseHolder myItemHolder) {
        if (myItemHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) myItemHolder;
            ImageLoader.clearImage(activity, albumHolder.coverImage);
        }
    }

    /**
     * Replaces the contents rather than keeping the caller's list. The placeholder is added even
     * for empty input, so three groups become four items and the first real group sits at position
     * 1.
     */
    public void setGroups(List<GroupEntity> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        // placeholder entry (album id 10) shown first as the "new album" item
        GroupEntity group = new GroupEntity(10, null);
        this.groups.add(0, group);
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Placeholder item. A click asks the activity to show the new-album dialog.
     */
    private class NewAlbumHolder extends AlbumBaseHolder implements View.OnClickListener {
        ClickAnimImageView coverImage;

        NewAlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.group_cover_photo);
            itemView.setOnClickListener(this);
        }

        /**
         * Binds nothing; the placeholder's layout is static.
         */
        public void refresh() {

        }

        @Override
        public void onClick(View v) {
            // findViewById returns null when the inflated layout has no group_cover_photo, so the
            // animation is skipped in that case.
            if (coverImage != null) {
                coverImage.startClickAnimation();
            }
            ((MoveToAlbumActivity) activity).showNewAlbumDialog();
        }
    }


    /**
     * Cover for a group entry, drawn by GroupCoverView from the group's cover album list and
     * clipped to an 8 dp rounded outline. A click plays an animation and enters the group.
     */
    private class GroupCoverHolder extends AlbumBaseHolder implements View.OnClickListener {

        GroupEntity group;
        TextView titleText;

        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBackground;

        GroupCoverHolder(View view) {
            super(view);
            coverView = (GroupCoverView) view.findViewById(R.id.group_cover_view);
            pinIcon = view.findViewById(R.id.group_cover_pin_icon);
            pinBackground = view.findViewById(R.id.group_cover_pin_icon_bg);
            titleText = view.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
            ViewOutlineUtils.setRoundOutline(coverView, DensityUtils.dpToPx(activity, 8.0F));
        }

        public void bind(GroupEntity group) {
            // group is set first because refreshPin reads it.
            this.group = group;
            coverView.setCovers(activity, group.getCoverAlbumList());
            refreshPin();
            titleText.setText(group.getBucketName());
        }

        void refreshPin() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            coverView.playClickAnimation();
            ((MoveToAlbumActivity) activity).enterAlbum(group);
        }
    }

    /**
     * The selectMode form of the group cover. It also finds and links the check icon views, and
     * its click enters the group with no animation.
     */
    private class ThemedGroupCoverHolder extends AlbumBaseHolder implements View.OnClickListener {

        GroupEntity group;
        TextView titleText;

        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBackground;


        ThemedGroupCoverHolder(View view) {
            super(view);
            coverView = (GroupCoverView) view.findViewById(R.id.group_cover_view);
            pinIcon = view.findViewById(R.id.group_cover_pin_icon);
            pinBackground = view.findViewById(R.id.group_cover_pin_icon_bg);
            checkBackground = view.findViewById(R.id.group_check_icon);
            checkBackground.setLinkedView(view.findViewById(R.id.group_check_mark));
            titleText = view.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
            ViewOutlineUtils.setRoundOutline(coverView, DensityUtils.dpToPx(activity, 8.0F));
        }

        public void bind(GroupEntity group) {
            this.group = group;
            coverView.setCovers(activity, group.getCoverAlbumList());
            refreshPin();
            titleText.setText(group.getBucketName());
        }

        void refreshPin() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            ((MoveToAlbumActivity) activity).enterAlbum(group);
        }
    }


    /**
     * Album_c row used for plain albums in selectMode. A click makes this album the move target.
     */
    private class GroupHolder extends AlbumBaseHolder implements View.OnClickListener {

        GroupEntity group;
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        ImageView pathIcon;
        ImageView pinIcon;
        ColorImageView pinBackground;

        GroupHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.group_cover_photo);
            pinIcon = view.findViewById(R.id.group_cover_pin_icon);
            pinBackground = view.findViewById(R.id.group_cover_pin_icon_bg);
            pathIcon = view.findViewById(R.id.group_path_icon);
            titleText = view.findViewById(R.id.album_item_title);
            countText = view.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            // The count is formatted through a string resource, while the grid AlbumHolder shows
            // the bare number.
            countText.setText(activity.getString(R.string.album_image_list_count_item, group.getCount()));
            titleText.setText(group.getBucketName());
            this.group = group;
            refreshPin();
        }

        void refreshPin() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The storage icon needs the config flag, a non-system album and a non-empty path that
            // isExternalPath accepts.
            boolean showPath = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath()) && FileUtils.isExternalPath(group.getPath());
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            ((MoveToAlbumActivity) activity).moveToAlbum(group);

        }
    }

    /**
     * Grid cell for plain albums outside selectMode. A click animates the cover and makes this
     * album the move target.
     */
    private class AlbumHolder extends AlbumBaseHolder implements View.OnClickListener {

        GroupEntity group;
        ClickAnimImageView coverImage;
        TextView titleText;
        TextView countText;
        ImageView pathIcon;
        ImageView pinIcon;
        ColorImageView pinBackground;

        AlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.group_cover_photo);
            pinIcon = view.findViewById(R.id.group_cover_pin_icon);
            pinBackground = view.findViewById(R.id.group_cover_pin_icon_bg);
            pathIcon = view.findViewById(R.id.group_path_icon);
            titleText = view.findViewById(R.id.album_item_title);
            countText = view.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            // Shows the bare count with no label text.
            countText.setText(String.valueOf(group.getCount()));
            titleText.setText(group.getBucketName());
            this.group = group;
            refreshPin();
        }

        void refreshPin() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            boolean showPath = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath()) && FileUtils.isExternalPath(group.getPath());
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            coverImage.startClickAnimation();
            ((MoveToAlbumActivity) activity).moveToAlbum(group);
        }
    }
}
