/*
 * Lists every album with a toggle that marks it hidden, saves each change on a background executor
 * and asks other screens to refresh when this one pauses. initView wires the toolbar, a loading
 * animation and a recycler backed by AlbumAdapter, then calls reloadData; loadInBackground returns
 * the sorted albums and onLoadFinished copies them into the shared albums list and hides the
 * animation. A DataChangeEvent2 triggers another reloadData call. AlbumHolder binds each
 * GroupEntity, writes toggle clicks back into it and sets changeData, which onPause reads.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.gallery.adapter.BaseGroupAdapter;

import app.common.ViewUtils;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.TextUtils2;
import executor.BackgroundExecutor;
import util.DensityUtils;
import outline.ViewOutlineUtils;
import app.image.ImageLoader;
import theme.ThemeManager;
import org.greenrobot.eventbus.EventBus;
import event.DataRefreshEvent;
import event.DataChangeEvent2;
import app.database.AlbumDatabase;
import app.gallery.DeviceUtil;
import app.gallery.AlbumHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ExcludeAlbumActivity extends BaseActivity {

    /**
     * Holds GroupEntity items shared by the activity and AlbumAdapter; onLoadFinished clears and
     * refills it, and the adapter counts and binds from it by position.
     */
    private final List albums = new ArrayList();

    private LottieAnimationView loadingAnimation;
    private GalleryRecyclerView recyclerView;
    private View loadingView;
    /**
     * Set by any toggle click and never cleared here, so once set every later onPause posts the
     * refresh again.
     */
    private boolean changeData = false;
    private AlbumAdapter albumAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExcludeAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TranslucentBarLinearLayout translucentBarLinearLayout = findViewById(ResourceIds2.main_layout);
        if (translucentBarLinearLayout != null) {
            // Translucent bars only when the device is not a pad and the activity is not in
            // fullscreen mode.
            translucentBarLinearLayout.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }
        CustomToolbarLayout customToolbarLayout = findViewById(ResourceIds2.toolbar_layout);
        customToolbarLayout.setup(this, ResourceIds3.exclude_album_title);
        
        // Stays visible and playing until onLoadFinished hides it.
        loadingAnimation = (LottieAnimationView) rootView.findViewById(ResourceIds2.loading_animation);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        
        recyclerView = findViewById(ResourceIds2.recycler_view);
        recyclerView.setScrollEnabled(false);
        loadingView = findViewById(ResourceIds2.empty_view);
        // The placeholder is attached as the empty view only in onLoadFinished, so it cannot
        // appear before the first result arrives.
        ViewUtils.bindPlaceholder(loadingView, new GroupEntity());
        
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(
            (int) getResources().getDimension(R.dimen.item_space)));
        
        albumAdapter = new AlbumAdapter();
        // Without stable ids, notifyDataSetChanged rebinds every row from albums.
        albumAdapter.setHasStableIds(false);
        recyclerView.setAdapter(albumAdapter);
        
        reloadData();
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_exclude_album;
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // onLoadFinished casts its data to List, so whatever this returns must be a List.
        return AlbumHelper.getAllAlbumsSorted(this);
    }

    @Override
    protected void onLoadFinished(Object loader, Object data) {
        List list = (List) data;
        // Clearing before adding replaces the old contents rather than appending duplicates on
        // each reload.
        albums.clear();
        albums.addAll(list);
        albumAdapter.notifyDataSetChanged();
        // Set after the list is filled, so the empty view reflects the loaded count rather than
        // the initial empty list.
        recyclerView.setEmptyView(loadingView);
        loadingAnimation.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Needed for onDataChange to receive DataChangeEvent2.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        // Runs on the main thread, so reloading here touches views safely from the event.
        reloadData();
    }

    @Override
    protected void onPause() {
        // Tell other screens to reload once the hidden state of an album was changed here
        if (changeData) {
            EventBus.getDefault().post(DataRefreshEvent.create(0));
        }
        super.onPause();
    }

    class AlbumAdapter extends BaseGroupAdapter {
        @Override
        protected int getDataCount() {
            return albums.size();
        }

        @Override
        public void bindHolder(BaseGroupAdapter.AlbumBaseHolder holder, int position, List payloads) {
            // Safe cast only because createHolder always builds an AlbumHolder.
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // A non-empty payload only refreshes the hide toggle
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.updateSelection();
            } else {
                albumHolder.bindData((GroupEntity) albums.get(position));
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Lets ImageLoader clear the cover before the row is reused for another album.
            releaseHolder((BaseGroupAdapter.AlbumBaseHolder) holder);
        }

        @Override
        public BaseGroupAdapter.AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(getLayoutInflater().inflate(
                ResourceIdsLarge.item_exclude_album, parent, false));
        }

        public void releaseHolder(BaseGroupAdapter.AlbumBaseHolder holder) {
            // Guards against holders of other types, which have no cover to clear.
            if (holder instanceof AlbumHolder) {
                AlbumHolder albumHolder = (AlbumHolder) holder;
                ImageLoader.clear(ExcludeAlbumActivity.this, albumHolder.cover);
            }
        }
    }

    class AlbumHolder extends BaseGroupAdapter.AlbumBaseHolder implements View.OnClickListener {
        ImageView cover;
        TextView nameView;
        TextView countView;
        View container;
        ColorImageView hideToggle;
        GroupEntity group;
        ImageView badge;

        AlbumHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds2.album_container);
            cover = itemView.findViewById(ResourceIds2.album_cover);
            badge = itemView.findViewById(ResourceIds2.album_badge);
            nameView = itemView.findViewById(ResourceIds2.album_name);
            countView = itemView.findViewById(ResourceIds2.album_count);
            hideToggle = itemView.findViewById(ResourceIds2.hide_toggle);
            // Only the toggle is clickable; tapping elsewhere on the row does nothing here.
            hideToggle.setOnClickListener(this);

            // Clips the container to corners of 8 dp converted to pixels for this screen density.
            ViewOutlineUtils.setClipRounded(container, DensityUtils.dpToPx(ExcludeAlbumActivity.this, 8.0F));
        }

        public void bindData(GroupEntity item) {
            ImageLoader.load(ExcludeAlbumActivity.this, item, cover);

            boolean isBadgeVisible = false;
            // The badge shows only when the config flag is on, the album is not a system album and
            // its path lies on a removable volume.
            if (GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(item)
                && FileUtil.isInRemovableVolume(item.getPath())) {
                isBadgeVisible = true;
            }
            badge.setVisibility(isBadgeVisible ? View.VISIBLE : View.GONE);

            int imageCount = item.getImageCount();
            int videoCount = item.getVideoCount();

            StringBuilder countBuilder = new StringBuilder();
            String imageCountText = "";
            String videoCountText = "";

            // Singular and plural strings are chosen per count; for example 3 images and 1 video
            // give the plural image text, a comma and the singular video text, while zero counts
            // add nothing, so an album with neither shows an empty line.
            if (imageCount > 1) {
                imageCountText = getString(ResourceIds3.image_count_plural, TextUtils2.formatNumber(imageCount));
            } else if (imageCount == 1) {
                imageCountText = getString(ResourceIds3.image_count_single, TextUtils2.formatNumber(imageCount));
            }

            if (!TextUtils.isEmpty(imageCountText)) {
                countBuilder.append(imageCountText);
            }

            if (videoCount > 1) {
                videoCountText = getString(ResourceIds3.video_count_plural, TextUtils2.formatNumber(videoCount));
            } else if (videoCount == 1) {
                videoCountText = getString(ResourceIds3.video_count_single, TextUtils2.formatNumber(videoCount));
            }

            if (!TextUtils.isEmpty(videoCountText)) {
                // The separator is added only when image text already exists, so a video-only
                // album has no leading comma.
                if (countBuilder.length() > 0) {
                    countBuilder.append(", ");
                    countBuilder.append(videoCountText);
                } else {
                    countBuilder.append(videoCountText);
                }
            }

            this.countView.setText(countBuilder.toString());
            this.nameView.setText(item.getBucketName());
            // group must be assigned before updateSelection, which reads it.
            this.group = item;
            this.updateSelection();
        }

        void updateSelection() {
            // The toggle's selected state mirrors isHide, and its color follows that state.
            this.hideToggle.setSelected(this.group.isHide());
            this.hideToggle.setColorSelected(this.hideToggle.isSelected());
        }

        @Override
        public void onClick(View v) {
            // Flips from the view's current state, which updateSelection keeps equal to
            // group.isHide().
            boolean selected = !v.isSelected();
            this.hideToggle.setSelected(selected);
            this.hideToggle.setColorSelected(selected);
            // The in-memory entity changes at once, so rebinding this row shows the new state
            // before the database write finishes.
            this.group.setHide(selected);
            changeData = true;
            // Captured in a local so the background write uses the clicked album even if the
            // holder is rebound to another one first.
            final GroupEntity clickedGroup = this.group;
            // The database update runs off the main thread, and no result is reported back to the
            // screen.
            BackgroundExecutor.getExecutor().execute(() -> AlbumDatabase.getInstance().updateGroup(clickedGroup));
        }
    }
}
