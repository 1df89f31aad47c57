/*
 * Shows address groups in a grid. initView sets up the grid and queues this activity, as a
 * Runnable, on the background executor. run loads the address groups from AlbumDatabase and posts
 * them to the UI thread, which fills the adapter and the count label. DataChangeEvent and
 * GroupChangeEvent each queue the same full reload. The activity is started for a result with
 * request code 5, and an OK result from a child started with code 5 is passed up before the
 * activity closes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import common.app.gallery.adapter.AddressAdapter;
import app.database.AlbumDatabase;
import event.DataChangeEvent;
import event.GroupChangeEvent;
import executor.BackgroundExecutor;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import gallery.grid.decoration.GridSpacingDecoration;
import com.lb.library.AndroidUtil;
import util.DensityUtils;
import util.ScreenUtils;

import java.util.List;

import app.resources.R;

public class PickAddressAlbumActivity extends BaseActivity implements Runnable {

    private AddressAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private TextView countView;

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, PickAddressAlbumActivity.class);
        // Request code 5 is the same code that onActivityResult checks.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        findViewById(R.id.back).setOnClickListener(v -> AndroidUtil.end(PickAddressAlbumActivity.this));
        ((TextView) findViewById(R.id.photo_name)).setText(getString(R.string.address));
        countView = (TextView) findViewById(R.id.pic_count);

        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.empty_layout));
        recyclerView.setHasFixedSize(true);
        // Adds 2dp of padding on every side of the grid.
        int margin = DensityUtils.dp2px(this, 2f);
        recyclerView.setPadding(margin, margin, margin, margin);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4));
        recyclerView.setLayoutManager(new GridLayoutManager(this, computeSpanCount(ScreenUtils.isLandscape(this))));
        adapter = new AddressAdapter(this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pick_address_album;
    }

    protected boolean isActionBarShown() {
        return true;
    }

    /**
     * Portrait gives 1 column on a phone and 2 on a tablet; landscape gives 2 on a phone and 3 on
     * a tablet.
     */
    private int computeSpanCount(boolean isLandscape) {
        return isLandscape ? 1 + 1 + (ScreenUtils.isTablet(this) ? 1 : 0) : ScreenUtils.isTablet(this) ? 2 : 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's data intent is passed on unchanged as this activity's own result.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press closes the activity.
        if (adapter.getSelector().isSelecting()) {
            adapter.exitSelecting();
        } else {
            AndroidUtil.end(this);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Builds a new layout manager from the new orientation, while initView uses
        // ScreenUtils.isLandscape for the first layout.
        recyclerView.setLayoutManager(
                new GridLayoutManager(this, computeSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)));
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Each event queues another full reload, and every result is applied on the UI thread.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupChangeEvent event) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public void run() {
        // Runs on the executor thread; only the adapter and label updates are moved to the UI
        // thread.
        List<GroupEntity> groups = AlbumDatabase.getInstance().getAddressGroups();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSelectedCount(groups);
            }
        });
    }

    private void showSelectedCount(List<GroupEntity> data) {
        adapter.setData(data);
        // The label shows the total number of groups loaded, formatted through the selected_count
        // string.
        countView.setText("(" + getString(R.string.selected_count, data.size()) + ")");
    }


}
