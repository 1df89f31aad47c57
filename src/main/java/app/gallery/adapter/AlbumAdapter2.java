/*
 * Shows album groups as cards. setGroups stores the list and redraws it, and onCreateViewHolder
 * inflates one card per row. onBindViewHolder sets each card's width from the screen width and the
 * grid mode, then fills it. Each AlbumHolder keeps the group it last bound, so a tap can play the
 * cover animation and open that group's image screen. When a holder is recycled, its cover image
 * load is cleared.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.List;

import app.gallery.GridSettings;

import util.ScreenUtils;

import app.image.ImageLoader;

public class AlbumAdapter2 extends BaseGroupAdapter {
    private final BaseGalleryActivity activity;
    private List groups;

    public AlbumAdapter2(BaseGalleryActivity activity) {
        this.activity = activity;
    }


    private BaseGalleryActivity getActivity() {
        return this.activity;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids follow list order rather than the group in
        // that slot.
        return i;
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
        AlbumAdapter2.AlbumHolder holder = (AlbumAdapter2.AlbumHolder) baseHolder;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
        // The divisor is the valid grid mode plus 1.5 in landscape or 0.5 in portrait. With mode 3
        // on a 1080 px wide portrait screen this gives 3.5, so the card is 1080 / 3.5 = 308 px
        // wide after the int cast.
        float column = GridSettings.getInstance().getValidMode() + (ScreenUtils.isLandscape(this.activity) ? 1.5f : 0.5f);
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(this.activity) / column);
        // The width is reset on every bind, but content is bound only when the payload is null or
        // empty. A partial bind keeps the holder's current group and cover.
        if (payloads == null || payloads.isEmpty()) {
            holder.bind((GroupEntity) this.groups.get(i));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((AlbumBaseHolder) holder);
    }

    @Override
    public AlbumBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AlbumHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_album_card, viewGroup, false));
    }

    public void releaseHolder(AlbumBaseHolder holder) {
        if (holder instanceof AlbumAdapter2.AlbumHolder) {
            AlbumAdapter2.AlbumHolder albumHolder = (AlbumAdapter2.AlbumHolder) holder;
            ImageLoader.clear(this.activity, albumHolder.image);
        }
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class AlbumHolder extends AlbumBaseHolder implements View.OnClickListener {
        GroupEntity group;
        View container;
        ClickAnimImageView image;
        TextView title;

        AlbumHolder(View view) {
            super(view);
            this.container = view.findViewById(ResourceIds2.item_container);
            this.image = (ClickAnimImageView) view.findViewById(ResourceIds2.album_cover);
            this.title = (TextView) view.findViewById(ResourceIds2.album_name);
            this.itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroup(getActivity(), group, this.image);
            this.title.setText(group.getBucketName());
            // The group is stored for onClick and stays null until the first bind.
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            this.image.playAnimation();
            // Plays the cover animation first, then opens the image screen for the group from the
            // last bind.
            AlbumImageActivity.start(getActivity(), this.group);
        }
    }

}
