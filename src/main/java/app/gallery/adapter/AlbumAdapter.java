/*
 * Lists albums, one row per GroupEntity, with the cover, name, item count and an icon for albums
 * on removable storage. Tapping a row plays the cover's click animation and opens
 * PickImageActivity for that album. The owner supplies data through setGroups, which swaps the
 * whole list and redraws every row; until then the adapter reports zero items.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.TextUtils2;
import app.gallery.AlbumHelper;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.List;

import app.image.ImageLoader;

public class AlbumAdapter extends BaseGroupAdapter {
    private final BaseActivity activity;
    /**
     * Null until setGroups runs. The caller's list is kept as passed, not copied, so later changes
     * to it must be followed by a notify call.
     */
    private List<GroupEntity> groups;

    public AlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an album's id changes whenever the list order changes.
        return position;
    }

    @Override
    public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.albumPickItem, null));
    }

    @Override
    public void bindHolder(AlbumBaseHolder viewHolder, int position, List<Object> payloads) {
        // Only holders whose view type is non-zero are bound; a type-0 holder is left untouched.
        if (viewHolder.getItemViewType() != 0) {
            AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            // A non-empty payload is a partial update, and this adapter has nothing to refresh for
            // it, so the row keeps its current content.
            if (payloads == null || payloads.isEmpty()) {
                holder.bind(groups.get(position));
            }
        }
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class AlbumViewHolder extends AlbumBaseHolder implements View.OnClickListener {
        ClickAnimImageView cover;
        ImageView playIcon;
        TextView nameText;
        TextView countText;
        GroupEntity group;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(ResourceIds2.albumCover);
            playIcon = itemView.findViewById(ResourceIds2.albumIcon);
            nameText = itemView.findViewById(ResourceIds2.albumName);
            countText = itemView.findViewById(ResourceIds2.albumCount);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, cover);
            // The icon shows only when the config flag is on, the album is not a system album, and
            // its path lies on a removable volume. In every other case it is GONE and takes no
            // space.
            playIcon.setVisibility(GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group)
                && FileUtil.isInRemovableVolume(group.getPath()) ? View.VISIBLE : View.GONE);
            countText.setText(TextUtils2.formatNumber(group.getCount()));
            nameText.setText(group.getBucketName());
            // Kept for onClick, which opens the album last bound to this row.
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnimation();
            PickImageActivity.start(activity, group);
        }
    }
}
