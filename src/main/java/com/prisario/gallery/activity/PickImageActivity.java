/*
 * Lists the images of one group in a grid so the user can pick one; it is started for a result
 * with request code 5. initView reads the group from the intent, sets up the grid and starts a
 * load. loadInBackground queries the group's images from AlbumDatabase, and onLoadFinished hands
 * the list to the adapter. Bus events re-run the load or change the column count, and firstLoad
 * decides whether a result scrolls the grid to its start position.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.common.GalleryConfig;
import app.common.ViewUtils;
import app.gallery.DeviceUtil;
import app.gallery.GridSettings;
import app.resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.gallery.adapter.CoverPickerAdapter;

import app.database.AlbumDatabase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import event.ColumnsChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;

import java.util.List;

public class PickImageActivity extends BaseActivity {
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View loadingView;
    private GroupEntity group;
    private CoverPickerAdapter adapter;
    /**
     * True until the deferred first scroll has run; a DataChangeEvent2 sets it again so the next
     * result scrolls again.
     */
    private boolean firstLoad = true;

    public static void start(BaseActivity activity, GroupEntity group) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", group);
        // Request code 5 is the one PickPhotoActivity checks before passing the picked result on.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The group must be in the intent, since it supplies both the title and the query.
        group = getIntent().getParcelableExtra("group_entity");
        TranslucentBarLinearLayout translucentBar = findViewById(R.id.translucent_bar_layout);
        if (translucentBar != null) {
            translucentBar.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setTitle(this, group.getBucketName());
        refreshLayout = (AutoRefreshLayout) rootView.findViewById(R.id.auto_refresh_layout);
        recyclerView = findViewById(R.id.gallery_recycler_view);
        refreshLayout.setScrollView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.empty_view);
        ViewUtils.bindEmptyView(loadingView, new GroupEntity());
        // The span count comes from GridSettings, and onColumnsChange updates it later.
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new CoverPickerAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        HeaderItemDecoration sectionDecoration = new HeaderItemDecoration(this, adapter, adapter);
        recyclerView.addItemDecoration(sectionDecoration);
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_cover_picker;
    }

    @Override
    protected Object loadInBackground(Object args) {
        return AlbumDatabase.getInstance().getGroupImages(group);
    }

    @Override
    protected void onLoadFinished(Object args, Object result) {
        List list = (List) result;
        // An empty result ends the screen only for album ids 0 and 6; any other group goes on with
        // an empty list.
        if (list.isEmpty() && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            finish();
            return;
        }
        adapter.setItems(list);
        if (firstLoad) {
            // On first load the scroll waits until the new items are laid out. bottomToTop
            // starts at the last item, otherwise at the first. The empty view is bound only after
            // that scroll.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                firstLoad = false;
                recyclerView.setEmptyView(loadingView);
            });
        } else {
            recyclerView.setEmptyView(loadingView);
        }
        if (refreshLayout != null) {
            // Stops any refresh indicator once the data is in.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Only the span count changes; the adapter keeps its items.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        // Unlike DataRefreshEvent, this resets firstLoad so the reload scrolls back to the start
        // position.
        firstLoad = true;
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        reloadData();
    }
}
