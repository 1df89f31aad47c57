/*
 * Lists entries for a screen where groups are added or removed, choosing one of four holders per
 * entry. The choice depends on whether the entry is a group and whether the view-as-list setting
 * was on. getItemViewType maps an entry to a view-type code, onCreateViewHolder maps that code to
 * a layout and holder, and onBindViewHolder binds by holder class. Taps on group entries are
 * reported as removals and taps on other entries as additions, by casting the activity to one of
 * two activity types. setData replaces both the groups and a separate image list that getAlbums
 * returns.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.TextUtils2;

import java.util.List;

import app.gallery.AlbumHelper;

import outline.ViewOutlineUtils;

import util.DensityUtils;
import util.FileUtils;

import app.image.ImageLoader;

public class GroupAdapter3 extends BaseGroupAdapter {
    private final BaseActivity activity;
    private final int mode;
    private final LayoutInflater inflater;
    /**
     * Read once in the constructor, so a change to the view-as-list setting only applies to a new
     * adapter. It picks both the view-type codes and the count format in GroupItemHolder.
     */
    private final boolean listStyle;
    /**
     * Image list stored by setData and, in this class, only returned by getAlbums.
     */
    private List albums;
    private List groups;

    public GroupAdapter3(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.inflater = this.activity.getLayoutInflater();
        this.listStyle = AppSettings.getInstance().isViewAsList();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Group entries get 7 in list style and 5 in grid style; other entries get 6 in list style
        // and 1 in grid style. These codes must match the branches in onCreateViewHolder.
        return ((GroupEntity) groups.get(i)).isGroup() ? (this.listStyle ? 7 : 5) : (this.listStyle ? 6 : 1);
    }

    @Override
    public int getDataCount() {
        List<GroupEntity> list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(AlbumBaseHolder baseHolder, int i, List payloads) {
        // Holders whose view type is 0 are left unbound; the codes from getItemViewType here are
        // never 0.
        if (baseHolder.getItemViewType() != 0) {
            // Dispatch is by holder class rather than view type, so the class built in
            // onCreateViewHolder decides which bind runs.
            if (baseHolder instanceof GroupAdapter3.GroupItemHolder) {
                GroupAdapter3.GroupItemHolder holder = (GroupAdapter3.GroupItemHolder) baseHolder;
                if (payloads == null || payloads.isEmpty()) {
                    holder.bind((GroupEntity) this.groups.get(i));
                }
            } else if (baseHolder instanceof AlbumGroupHolder) {
                AlbumGroupHolder holder1 = (AlbumGroupHolder) baseHolder;
                if (payloads == null || payloads.isEmpty()) {
                    holder1.bind((GroupEntity) this.groups.get(i));
                }
            } else if (baseHolder instanceof GroupAdapter3.CoverGroupHolder) {
                GroupAdapter3.CoverGroupHolder holder2 = (GroupAdapter3.CoverGroupHolder) baseHolder;
                if (payloads == null || payloads.isEmpty()) {
                    holder2.bind((GroupEntity) this.groups.get(i));
                } else {
                    // A non-empty payload only refreshes the pin views of the group already bound,
                    // skipping the cover reload and the title.
                    holder2.updatePin();
                }
            } else if (baseHolder instanceof GroupAdapter3.PinnedGroupHolder) {
                GroupAdapter3.PinnedGroupHolder holder3 = (GroupAdapter3.PinnedGroupHolder) baseHolder;
                if (payloads == null || payloads.isEmpty()) {
                    holder3.bind((GroupEntity) this.groups.get(i));
                } else {
                    holder3.updatePin();
                }
            }

        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((AlbumBaseHolder) holder);
    }

    @Override
    public AlbumBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Code 7 gives the group list layout, 5 the group grid layout and 6 the album list layout.
        // Any other code, including 1, falls through to the album grid holder.
        if (i == 7) {
            return new GroupAdapter3.PinnedGroupHolder(this.inflater.inflate(ResourceIdsLarge.item_group_list, viewGroup, false));
        } else if (i == 5) {
            return new GroupAdapter3.CoverGroupHolder(this.inflater.inflate(ResourceIdsLarge.item_group_grid, viewGroup, false));
        } else {
            return i == 6 ?
                    new AlbumGroupHolder(this.inflater.inflate(ResourceIdsLarge.item_album_list, viewGroup, false))
                    : new GroupAdapter3.GroupItemHolder(this.inflater.inflate(ResourceIdsLarge.item_album_grid, viewGroup, false));
        }
    }

    public List getAlbums() {
        return this.albums;
    }

    /**
     * Only GroupItemHolder covers are cleared; the other holder types are not touched here.
     */
    public void releaseHolder(AlbumBaseHolder holder) {
        if (holder instanceof GroupAdapter3.GroupItemHolder) {
            GroupAdapter3.GroupItemHolder viewHolder = (GroupAdapter3.GroupItemHolder) holder;
            ImageLoader.clear(this.activity, viewHolder.coverImage);
        }

    }

    /**
     * Both lists are kept by reference, not copied, and every row is redrawn.
     */
    public void setData(List<GroupEntity> groups, List allImages) {
        this.groups = groups;
        this.albums = allImages;
        notifyDataSetChanged();
    }

    /**
     * Holder for group entries in list style. Unlike CoverGroupHolder, it also fades a pin badge
     * for pinned groups and plays no animation on tap.
     */
    private class PinnedGroupHolder extends AlbumBaseHolder implements View.OnClickListener {
        GroupEntity group;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBackground;
        TextView title;
        ImageView pinBadge;

        PinnedGroupHolder(View view) {
            super(view);
            this.coverView = (GroupCoverView) view.findViewById(ResourceIds2.group_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pin_icon);
            this.pinBackground = (ColorImageView) view.findViewById(ResourceIds2.pin_background);
            this.checkBackground = (ColorImageView) view.findViewById(ResourceIds2.album_check);
            this.checkBackground.setTargetView(view.findViewById(ResourceIds2.album_check_target));
            this.title = (TextView) view.findViewById(ResourceIds2.album_name);
            this.pinBadge = (ImageView) view.findViewById(ResourceIds2.pin_badge);
            this.itemView.setOnClickListener(this);
            // Clips the cover to a rounded outline with an 8 dp radius, converted to pixels for
            // the activity's screen density.
            ViewOutlineUtils.setRoundedOutline(this.coverView, DensityUtils.dp2px(GroupAdapter3.this.activity, 8.0F));
        }

        public void bind(GroupEntity group) {
            // Must come first, because updatePin reads the group from this field.
            this.group = group;
            this.coverView.setCoverAlbums(GroupAdapter3.this.activity, group.getCoverAlbumList());
            this.updatePin();
            this.title.setText(group.getBucketName());
        }

        void updatePin() {
            // A pinned group dims the badge to 40% opacity and shows the pin icon and background.
            // An unpinned group shows the badge at full opacity and hides both.
            this.pinBadge.setAlpha(this.group.isPin() ? 0.4F : 1.0F);
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // A tap asks the activity to remove this group. The activity must be one of the two
            // types cast to here, or the cast throws ClassCastException.
            if (GroupAdapter3.this.activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) GroupAdapter3.this.activity).onGroupRemoved(this.group);
            } else {
                ((AddSelectPictureActivity) GroupAdapter3.this.activity).onGroupRemoved(this.group);
            }
        }
    }

    /**
     * Holder for group entries in grid style, showing a combined cover built from the group's
     * cover albums.
     */
    private class CoverGroupHolder extends AlbumBaseHolder implements View.OnClickListener {
        GroupEntity group;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBackground;
        TextView title;

        CoverGroupHolder(View view) {
            super(view);
            this.coverView = (GroupCoverView) view.findViewById(ResourceIds2.group_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pin_icon);
            this.pinBackground = (ColorImageView) view.findViewById(ResourceIds2.pin_background);
            this.checkBackground = (ColorImageView) view.findViewById(ResourceIds2.album_check);
            this.checkBackground.setTargetView(view.findViewById(ResourceIds2.album_check_target));
            this.title = (TextView) view.findViewById(ResourceIds2.album_name);
            this.itemView.setOnClickListener(this);
            ViewOutlineUtils.setRoundedOutline(this.coverView, DensityUtils.dp2px(GroupAdapter3.this.activity, 8.0F));
        }

        public void bind(GroupEntity group) {
            // updatePin depends on this assignment, so it has to stay ahead of that call.
            this.group = group;
            this.coverView.setCoverAlbums(GroupAdapter3.this.activity, group.getCoverAlbumList());
            this.updatePin();
            this.title.setText(group.getBucketName());
        }

        /**
         * Called on its own for payload binds, so it relies on the group stored by an earlier full
         * bind.
         */
        void updatePin() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The cover animation starts before the removal is reported, using the same
            // two-activity cast rule as PinnedGroupHolder.
            this.coverView.playAnimation();
            if (GroupAdapter3.this.activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) GroupAdapter3.this.activity).onGroupRemoved(this.group);
            } else {
                ((AddSelectPictureActivity) GroupAdapter3.this.activity).onGroupRemoved(this.group);
            }

        }
    }

    /**
     * Holder for non-group entries in list style, with a cover, an item count and a lock icon.
     */
    private class AlbumGroupHolder extends AlbumBaseHolder implements View.OnClickListener {
        GroupEntity group;
        AppCompatImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ImageView privateIcon;
        TextView title;
        TextView count;

        AlbumGroupHolder(View view) {
            super(view);
            this.coverImage = (AppCompatImageView) view.findViewById(ResourceIds2.album_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pin_icon);
            this.pinBackground = (ColorImageView) view.findViewById(ResourceIds2.pin_background);
            this.privateIcon = (ImageView) view.findViewById(ResourceIds2.album_lock);
            this.title = (TextView) view.findViewById(ResourceIds2.album_name);
            this.count = (TextView) view.findViewById(ResourceIds2.album_count);
            this.itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            // The background and center-crop scale are set again on every bind, before the cover
            // load.
            this.coverImage.setBackgroundResource(ResourceIds.album_cover_background);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroup(GroupAdapter3.this.activity, group, this.coverImage);
            this.updateViews();
            this.title.setText(group.getBucketName());
            // The count is formatted by TextUtils2.formatNumber here, unlike the plain or
            // resource-formatted counts in GroupItemHolder.
            this.count.setText(TextUtils2.formatNumber(group.getCount()));
        }

        void updateViews() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            // The lock icon shows only when the flag is on, the album is not a system album and
            // its path is writable. If any one check fails, the icon is hidden.
            boolean visible = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(this.group) && FileUtils.isWritablePath(this.group.getPath());
            this.privateIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // A tap asks the activity to add this entry's group, with the same two-activity cast
            // rule as the removal holders.
            if (GroupAdapter3.this.activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) GroupAdapter3.this.activity).onGroupAdded(this.group);
            } else {
                ((AddSelectPictureActivity) GroupAdapter3.this.activity).onGroupAdded(this.group);
            }

        }
    }

    /**
     * Holder built for the grid code 1 and for any view type not matched in onCreateViewHolder.
     * Its covers are the only ones cleared by releaseHolder.
     */
    private class GroupItemHolder extends AlbumBaseHolder implements View.OnClickListener {
        GroupEntity group;
        ImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBackground;
        ImageView lockIcon;
        TextView title;
        TextView count;

        GroupItemHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(ResourceIds2.album_cover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pin_icon);
            this.pinBackground = (ColorImageView) view.findViewById(ResourceIds2.pin_background);
            this.checkBackground = (ColorImageView) view.findViewById(ResourceIds2.album_check);
            this.checkBackground.setTargetView(view.findViewById(ResourceIds2.album_check_target));
            this.lockIcon = (ImageView) view.findViewById(ResourceIds2.album_lock);
            // The check background is hidden once here, and bind never shows it again.
            this.checkBackground.setVisibility(View.GONE);
            this.title = (TextView) view.findViewById(ResourceIds2.album_name);
            this.count = (TextView) view.findViewById(ResourceIds2.album_count);
            this.itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            // Unlike the other holders, pin and lock state are read from the argument, and the
            // field is assigned only at the end of bind.
            this.pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // Same three-part lock rule as AlbumGroupHolder, but the writable check here also
            // receives the activity.
            boolean visible = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && FileUtils.isWritablePath(GroupAdapter3.this.activity, group.getPath());
            this.lockIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            // List style shows the bare count, for example 12, while grid style passes the count
            // into the album_image_count string resource. Both branches load the cover the same
            // way.
            if (GroupAdapter3.this.listStyle) {
                this.count.setText(String.valueOf(group.getCount()));
                ImageLoader.loadGroup(GroupAdapter3.this.activity, group, this.coverImage);
            } else {
                this.count.setText(GroupAdapter3.this.activity.getString(ResourceIds3.album_image_count, group.getCount()));
                ImageLoader.loadGroup(GroupAdapter3.this.activity, group, this.coverImage);
            }

            this.title.setText(group.getBucketName());
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            // Uses the group field set in bind.
            if (GroupAdapter3.this.activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) GroupAdapter3.this.activity).onGroupAdded(this.group);
            } else {
                ((AddSelectPictureActivity) GroupAdapter3.this.activity).onGroupAdded(this.group);
            }

        }
    }
}
