/*
 * Shows a list of GroupEntity albums in a RecyclerView using one of two item layouts, picked by
 * selectMode: a grid cell (SelectableAlbumHolder) or an album_c row (MultiSelectAlbumHolder). Both
 * holders share the SelectionManager passed in. A long click turns on selecting mode and selects
 * that album, and later clicks toggle selection. After each change notifySelectionChanged rebinds
 * every item with a "check" payload, so only check marks and icons are refreshed. Outside
 * selecting mode a click opens an album activity, and grid cells have their cover load cleared
 * when recycled.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import app.common.GalleryConfig;
import app.gallery.AlbumHelper;
import app.gallery.SelectionManager;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import util.FileUtils;
import app.image.ImageLoader;

public class AlbumListAdapter extends BaseGroupAdapter {

    private final BaseActivity activity;
    private final SelectionManager selector;
    private final RecyclerView recyclerView;
    /**
     * Stays null until setAlbums is called; getDataCount and getAlbums treat null as an empty
     * list.
     */
    private List<GroupEntity> albums;
    private final LayoutInflater inflater;
    /**
     * Picks view type 6 when true and 1 otherwise. setSelectMode sends no notification, so the new
     * type only takes effect when items are next rebound, for example after setAlbums.
     */
    private boolean selectMode;

    public AlbumListAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager selector) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.recyclerView = recyclerView;
        this.selector = selector;
    }

    /**
     * Clears the cover load only for grid cells; album_c rows are left as they are.
     */
    public void releaseHolder(AlbumBaseHolder myItemHolder) {
        if (myItemHolder instanceof SelectableAlbumHolder) {
            SelectableAlbumHolder albumHolder = (SelectableAlbumHolder) myItemHolder;
            ImageLoader.clearImage(activity, albumHolder.coverImage);
        }

    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        // A full refresh with no payload, so every visible item takes the full bind path and
        // reloads its cover.
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Ids equal positions, so an album's id changes whenever its place in the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return selectMode ? 6 : 1;
    }

    @Override
    public int getDataCount() {
        return albums != null ? albums.size() : 0;
    }

    /**
     * A non-empty payload, such as the "check" sent by notifySelectionChanged, refreshes only
     * selection and icon state and keeps the loaded cover. An empty payload binds the album at
     * that position from scratch.
     */
    @Override
    public void onBindHolder(AlbumBaseHolder holder, int position, List payloads) {
        if (holder instanceof SelectableAlbumHolder) {
            SelectableAlbumHolder albumHolder = (SelectableAlbumHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.refreshState();
            } else {
                albumHolder.bind(albums.get(position));
            }
        } else if (holder instanceof MultiSelectAlbumHolder) {
            MultiSelectAlbumHolder groupHolder = (MultiSelectAlbumHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                groupHolder.refreshState();
            } else {
                groupHolder.bind(albums.get(position));
            }
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateHolder only builds AlbumBaseHolder subclasses.
        releaseHolder((AlbumBaseHolder) holder);
    }

    @Override
    public AlbumBaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == 6) {
            return new MultiSelectAlbumHolder(inflater.inflate(R.layout.adapter_item_album_c, parent, false));
        }
        return new SelectableAlbumHolder(inflater.inflate(R.layout.adapter_item_grid, null));
    }


    public List<GroupEntity> getAlbums() {
        // Returns the adapter's own list once set, so changes to it are seen by the adapter. While
        // unset it returns a new empty list that is not stored.
        return albums == null ? new ArrayList<>() : albums;
    }

    // number of albums for which isSpecialAlbum is false
    public int countSelectable() {
        // Counts the special ids and subtracts them from the total. For example, album ids [1, 2,
        // 5, 10] give 4 - 2 = 2.
        List<GroupEntity> list = new ArrayList<>(albums);
        int remove = 0;
        for (GroupEntity entity : list) {
            if (isSpecialAlbum(entity.getAlbumId())) {
                remove++;
            }
        }
        return albums.size() - remove;
    }

    /**
     * Albums with ids 2 and 10 are the ones countSelectable leaves out.
     */
    boolean isSpecialAlbum(int albumId) {
        return albumId == 2 || albumId == 10;
    }

    public void notifySelectionChanged() {
        // Marks every item changed with the "check" payload, so onBindHolder calls refreshState
        // instead of bind and covers are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Grid cell used when selectMode is false. A click opens the album in video media mode, or
     * toggles selection while selecting.
     */
    private class SelectableAlbumHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView coverImage;
        TextView titleText;
        TextView countText;
        ColorImageView checkBox;
        ImageView pathIcon;

        SelectableAlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.group_cover_photo);
            checkBox = view.findViewById(R.id.group_check_icon);
            checkBox.setLinkedView(view.findViewById(R.id.group_check_mark));
            pathIcon = view.findViewById(R.id.group_path_icon);
            titleText = view.findViewById(R.id.album_item_title);
            countText = view.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            countText.setText(activity.getString(R.string.album_group_list_count_item, group.getCount()));
            titleText.setText(group.getBucketName());
            // group must be set before refreshState, which reads it for the path icon and the
            // selection lookup.
            this.group = group;
            refreshState();
        }

        void refreshState() {
            // The storage icon appears only when the config flag is on, the album is not a system
            // album, and its path is on external storage as checked with the activity context.
            boolean showPath = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && FileUtils.isExternalStoragePath(activity, group.getPath());
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
            if (selector.isSelecting()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selector.isSelected(group);
                checkBox.setSelected(selected);
                itemView.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
                // Clears the highlight outside selecting mode, so a recycled view does not keep a
                // selected state from an earlier album.
                itemView.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            coverImage.startClickAnimation();
            if (!selector.isSelecting()) {
                AlbumImageActivity.startWithType(activity, group, GalleryConfig.MEDIA_MODE_VIDEOS);
            } else {
                // getAdapterPosition is negative (NO_POSITION) while the item has no adapter
                // position, so scrolling is skipped in that case.
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                // Toggles from the check box, whose state refreshState last copied from the
                // selector. Every item is then refreshed so all check marks match the new
                // selection.
                boolean newChecked = !checkBox.isSelected();
                selector.setSelected(group, newChecked);
                notifySelectionChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            coverImage.startClickAnimation();
            // Only the first long press enters selecting mode. Returning true consumes the event
            // either way, so onClick does not also fire for the same press.
            if (!selector.isSelecting()) {
                selector.setSelecting(true);
                selector.setSelected(group, true);
                notifySelectionChanged();
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    // pos is captured now, and the scroll is posted 500 ms later, after the range
                    // change queued just above.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500L);
                }
            }
            return true;
        }
    }

    /**
     * Album_c row used when selectMode is true. It also shows a pin badge, and its click routes to
     * a different activity depending on the album id.
     */
    private class MultiSelectAlbumHolder extends AlbumBaseHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        ColorImageView checkBox;
        ImageView pathIcon;
        ImageView pinIcon;
        ColorImageView pinBackground;
        boolean longPressed;

        MultiSelectAlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.group_cover_photo);
            pinIcon = view.findViewById(R.id.group_cover_pin_icon);
            pinBackground = view.findViewById(R.id.group_cover_pin_icon_bg);
            checkBox = view.findViewById(R.id.group_check_icon);
            checkBox.setLinkedView(view.findViewById(R.id.group_check_mark));
            pathIcon = view.findViewById(R.id.group_path_icon);
            titleText = view.findViewById(R.id.album_item_title);
            countText = view.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverImage);
            countText.setText(activity.getString(R.string.album_image_list_count_item, group.getCount()));
            titleText.setText(group.getBucketName());
            this.group = group;
            refreshState();
        }

        void refreshState() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // Unlike the grid cell, it rejects an empty path first and tests the path with
            // isExternalPath, which takes no context.
            boolean showPath = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && !TextUtils.isEmpty(group.getPath()) && FileUtils.isExternalPath(group.getPath());
            pathIcon.setVisibility(showPath ? View.VISIBLE : View.GONE);
            // Only the check box reflects selection here; itemView's selected state is never
            // changed by this holder.
            if (selector.isSelecting()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selector.isSelected(group);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (!selector.isSelecting()) {
                // Album id 3 opens VideoAlbumActivity and id 6 opens AddressAlbumActivity. Any
                // other id opens AlbumImageActivity for that group.
                if (group.getAlbumId() == 3) {
                    VideoAlbumActivity.start(activity);
                } else if (group.getAlbumId() == 6) {
                    AddressAlbumActivity.start(activity);
                } else {
                    AlbumImageActivity.start(activity, group);
                }
            } else {
                int pos = getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                boolean newChecked = !checkBox.isSelected();
                selector.setSelected(group, newChecked);
                notifySelectionChanged();
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (!selector.isSelecting()) {
                longPressed = true;
                selector.setSelecting(true);
                selector.setSelected(group, true);
                notifySelectionChanged();
                int pos = getAdapterPosition();
                // Skips the delayed scroll when the holder has no adapter position.
                if (pos >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500L);
                }
            }
            return true;
        }
    }

}
