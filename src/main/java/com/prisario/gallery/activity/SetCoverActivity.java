/*
 * Lets the user pick one image of an album as its cover. start passes the GroupEntity as a
 * parcelable extra, and initView reads it back before reloadData, because loadInBackground loads
 * that group's images from AlbumDatabase for onLoadFinished to hand to the adapter. setCover
 * stores the chosen image's path as the group's cover off the main thread, then, back on it, posts
 * a MediaRefreshEvent and closes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.gallery.adapter.CoverPickerAdapter;

import app.common.GalleryConfig;

import app.gallery.DeviceUtil;
import app.gallery.GridSettings;

import app.database.AlbumDatabase;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import event.MediaRefreshEvent;

import java.util.List;

public class SetCoverActivity extends BaseActivity {
    private GalleryRecyclerView recyclerView;
    private CoverPickerAdapter adapter;
    private GroupEntity groupEntity;

    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    public void setCover(ImageEntity imageEntity) {
        // The database write runs on BackgroundExecutor, and the event and finish are queued only
        // after it completes, so the event always follows the write.
        BackgroundExecutor.getInstance().execute(() -> {
            AlbumDatabase.getInstance().updateGroupCover(groupEntity, imageEntity.getPath());
            runOnUiThread(() -> {
                EventBus.getDefault().post(new MediaRefreshEvent());
                finish();
            });
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        groupEntity = getIntent().getParcelableExtra("group_entity");
        TranslucentBarLinearLayout translucentBarLinearLayout = findViewById(ResourceIds2.translucent_layout);
        if (translucentBarLinearLayout != null) {
            // The translucent bar is used only on non-pad devices outside fullscreen mode; the
            // null check covers layouts without it.
            translucentBarLinearLayout.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }
        CustomToolbarLayout customToolbarLayout = findViewById(ResourceIds2.toolbar_layout);
        customToolbarLayout.setTitleRes(this, ResourceIds3.set_cover);
        recyclerView = findViewById(ResourceIds2.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CoverPickerAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.addItemDecoration(new HeaderItemDecoration(this, adapter, adapter));
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_set_cover;
    }

    @Override
    protected Object loadInBackground(Object obj) {
        return AlbumDatabase.getInstance().loadGroupImages(groupEntity);
    }

    @Override
    protected void onLoadFinished(Object obj, final Object obj2) {
        List entityList = (List) obj2;
        adapter.setItems(entityList);
        // Posting defers the scroll until after the adapter update is handled; with bottomToTop it
        // goes to the last item, otherwise to the first.
        recyclerView.post(() -> recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0)
        );
    }
}
