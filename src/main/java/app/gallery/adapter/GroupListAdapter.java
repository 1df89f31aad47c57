/*
 * Fills the rows of the collage picker's album list from a private copy of the albums and hands a
 * tapped album back to the activity. setData replaces the copy and redraws the list. createHolder
 * inflates a row, bindHolder fills it with the album at that position, and onViewRecycled cancels
 * the row's pending cover load. Each holder remembers the album it last showed, so its click
 * handler can pass that album to selectGroup.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TextUtils2;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;

/**
 * Album list of the collage picker. Tapping a row shows that album's images in the picker.
 */
public class GroupListAdapter extends BaseGroupAdapter {
    private final CollageSelectActivity activity;
    /**
     * The adapter owns this copy and setData refills it, so later changes to the caller's list do
     * not reach the rows.
     */
    private final List<GroupEntity> groups = new ArrayList<>();

    public GroupListAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    /**
     * Copies the given list and redraws everything.
     */
    public void setData(List<GroupEntity> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        // Every row is redrawn, since the new list may differ in size and order throughout.
        notifyDataSetChanged();
    }

    @Override
    public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.albumPickItem, parent, false));
    }

    @Override
    public void bindHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
        ((GroupHolder) holder).bind(groups.get(position));
    }

    @Override
    public void onViewRecycled(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupHolder) {
            // Cancels the cover load so that a recycled row does not later receive the picture of
            // the album it showed before.
            ImageLoader.clear(activity, ((GroupHolder) holder).cover);
        }
    }

    private class GroupHolder extends AlbumBaseHolder implements View.OnClickListener {
        final ClickAnimImageView cover;
        final ImageView icon;
        final TextView nameText;
        final TextView countText;
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(ResourceIds2.albumCover);
            icon = itemView.findViewById(ResourceIds2.albumIcon);
            nameText = itemView.findViewById(ResourceIds2.albumName);
            countText = itemView.findViewById(ResourceIds2.albumCount);
            // The album icon is never shown in this list.
            icon.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group) {
            // Kept for onClick, which reports whichever album this row was last bound to.
            this.group = group;
            ImageLoader.loadAlbumCover(activity, group, cover);
            nameText.setText(group.getBucketName());
            countText.setText(TextUtils2.formatNumber(group.getCount()));
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnimation();
            activity.selectGroup(group);
        }
    }
}
